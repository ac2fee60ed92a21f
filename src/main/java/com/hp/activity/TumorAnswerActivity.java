package com.hp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.fragment.TumorAnswerHotFragment;
import com.hp.fragment.TumorAnswerNewFragment;
import com.hp.fragment.TumorAnswerNoReplyFragment;
import com.hp.fragment.TumorAnswerReplyFragment;
import com.hp.log.MyLog;
import com.hp.widget.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 肿瘤问答: the hot, new, replied and unreplied question lists as four tabs. The pager does not
 * swipe; the radio group picks the page. The FragmentPagerAdapter reports the shown page through
 * setUserVisibleHint, so each list loads the first time its tab is shown.
 */
public class TumorAnswerActivity extends FragmentActivity implements View.OnClickListener {
	private String tag = "TumorAnswerActivity";
	private View includeView;
	private TextView includeTitle;
	private ImageView includeBtn;
	private RadioGroup radioGroup;
	private ScrollViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tumor_answer);

		includeView = findViewById(R.id.tumor_answer_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText(getIntent().getStringExtra("title"));
		includeBtn = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBtn.setVisibility(View.VISIBLE);
		includeBtn.setOnClickListener(this);

		initViewPager();
	}

	private void initViewPager() {
		mViewPager = (ScrollViewPager) findViewById(R.id.tumor_answer_viewpager);
		mViewPager.setNoScroll(true);
		// Page order matches the radio buttons: 热门, 最新, 已回复, 未回复.
		mFragments.add(new TumorAnswerHotFragment());
		mFragments.add(new TumorAnswerNewFragment());
		mFragments.add(new TumorAnswerReplyFragment());
		mFragments.add(new TumorAnswerNoReplyFragment());
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.tumor_answer_radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tumor_answer_hot:
					showPageFragment(0);
					break;
				case R.id.tumor_answer_new:
					showPageFragment(1);
					break;
				case R.id.tumor_answer_reply:
					showPageFragment(2);
					break;
				case R.id.tumor_answer_no_reply:
					showPageFragment(3);
					break;
				default:
					break;
				}
			}
		});
	}

	public void showPageFragment(int position) {
		MyLog.e(tag, "showPageFragment position " + position);
		mViewPager.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:// 返回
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
		MobclickAgent.onPageStart(tag); //统计页面
		MobclickAgent.onResume(this);   //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
}
