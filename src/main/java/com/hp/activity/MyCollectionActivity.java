/*
 * Hosts two tabs, a doctor list and collected articles, as fragments in a ViewPager, with a
 * RadioGroup acting as the tab buttons. The two controls are kept in step both ways: checking a
 * button calls showPageFragment to move the pager, and selecting a page calls checkRadioGroup to
 * check the matching button. Both directions rely on the radio buttons being in the same order as
 * mFragments, doctor first and article second.
 */
package com.hp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.fragment.CollectionArticleFragment;
import com.hp.fragment.MyDoctorListFragment;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Log tag for the analytics calls in onResume and onPause.
     */
    private String tag = "MyCollectionActivity";
    
    //顶部标题栏
    private View includeView;
    private TextView includeTitleView;
    private ImageView includeBackImg;
    
    //中间
    private RadioGroup collectionGroup;
    
    private List<Boolean> fragmentsUpdateFlag;
    /**
     * Pages in display order, served to the adapter by index: position 0 is the doctor list and
     * position 1 the article list.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentManager fragmentManager;
    private ViewPager mViewPager;
    
    private FragmentPagerAdapter mAdapter;
    
    private MyDoctorListFragment doctorListFragment;
    private CollectionArticleFragment collectionArticleFragment;
    
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        
        context = this;
        
        includeView = findViewById(R.id.my_collection_common_title);
        includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
        includeTitleView.setText("我的关注");
        includeBackImg = (ImageView) findViewById(R.id.common_left_img);
        includeBackImg.setVisibility(View.VISIBLE);
        includeBackImg.setOnClickListener(this);
        
        initViewPager();
    }
    
    private void initViewPager() {
        
        collectionGroup = (RadioGroup) findViewById(R.id.my_collection_radioGroup);
        // Each radio id maps to a fixed page index; any other id leaves the pager where it is.
        collectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.my_collection_doctor:
                    showPageFragment(0);
                    break;
                case R.id.my_collection_article:
                    showPageFragment(1);
                    break;
                default:
                    break;
                }
            }
        });
        
        mViewPager = (ViewPager) findViewById(R.id.my_collection_viewpager);
        
        doctorListFragment = new MyDoctorListFragment();
        collectionArticleFragment = new CollectionArticleFragment();
        mFragments.add(doctorListFragment);
        mFragments.add(collectionArticleFragment);
        
        // FragmentPagerAdapter asks getItem only for a position the fragment manager does not
        // already hold, so the list must stay indexed the same as the pages.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            
            @Override
            public int getCount() {
                return mFragments.size();
            }
            
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        
        mViewPager.setAdapter(mAdapter);
        
        // Only onPageSelected changes anything; the other two callbacks just log, and
        // onPageScrolled fires many times during a single swipe.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                MyLog.e("setOnPageChangeListener", "onPageSelected：  " + position);
                // Checking a new button fires the group listener, which asks the pager for the
                // page already selected. Checking a button that is already checked fires nothing,
                // so the two listeners do not keep calling each other.
                checkRadioGroup(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MyLog.e("setOnPageChangeListener", "onPageScrolled：  " + position + "  " + positionOffset + "  " + positionOffsetPixels);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                MyLog.e("setOnPageChangeListener", "onPageScrollStateChanged：  " + state);
            }
        });
    }
    
    /**
     * Casts the group's child at position to RadioButton, so the group's children must be radio
     * buttons in page order, with no other view before them.
     */
    public void checkRadioGroup(int position) {
        ((RadioButton) collectionGroup.getChildAt(position)).setChecked(true);
    }

    public void showPageFragment(int position) {
        // Runs when a radio button is checked. Moving the pager then triggers onPageSelected,
        // which re-checks the same button.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_left_img:
            finish();
            break;
        default:
            break;
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.e("umeng", "统计onResume： " + tag);
        // Starts Umeng session timing for this activity; onPause stops it.
        MobclickAgent.onResume(this);         //统计时长
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        MobclickAgent.onPause(this);
    }
    
}
