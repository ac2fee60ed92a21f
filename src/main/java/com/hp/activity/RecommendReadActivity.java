/*
 * Shows a screen of reading columns as a scrollable row of radio-button tabs above a swipeable
 * pager, one page per tab. onCreate sets up the title bar, an empty pager and the tab listener,
 * then requests the column list. When the reply reaches the handler, getJsonData builds a fragment
 * and a button for each column, in the same order. Picking a tab turns the pager, and swiping the
 * pager checks the matching tab, so the two stay in step.
 */
package com.hp.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.fragment.InformationItemFragment;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.widget.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐阅读（有tab标签）
 */
public class RecommendReadActivity extends FragmentActivity implements View.OnClickListener {
	
	private String tag = "RecommendReadActivity";
	private String title;
	private ImageView includeBackImg;
	private TextView includeTitleView;
	private RadioGroup radioGroup;
	private HorizontalScrollView horizontalScrollView;
	private ScrollViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Number of tabs that fit across the screen; each tab slot is a quarter of the screen width.
	 */
	private int NUM = 4;
	private List<Boolean> fragmentsUpdateFlag;
	private int currIndex = 0;
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private DisplayMetrics dm;
	/**
	 * Width of one tab slot in pixels, set in onCreate, for example 1080 / 4 = 270.
	 */
	private int LIEWIDTH;
	private RadioButton currentButton;
    private ImageView imageView;// 动画图片
	private Animation animation;
	private View includeView;
	/**
	 * Tab to check once the columns have loaded; nothing here sets it, so it stays 0 and the first
	 * tab is checked.
	 */
	private int index;  //标签位置
	
	private ConnectNet connectNet;
	private Context context;
	private FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_read);
		context=this;
		includeView=findViewById(R.id.activity_recommend_read_common_title);
		includeTitleView=(TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("推荐阅读");
		includeBackImg=(ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		
		getScreenDen();
		// getScreenDen must run first, because dm is null until it fills the display metrics.
		LIEWIDTH = dm.widthPixels/NUM;
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.activity_recommend_read_scrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		radioGroup = (RadioGroup)findViewById(R.id.activity_recommend_read_radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				MyLog.e(tag, "checkedId: "+checkedId);
				// A checkedId of -1 means the group has no checked button, so there is no page to
				// show.
				if(checkedId != -1){
					currentButton = (RadioButton) group.findViewById(checkedId);
					// The tag holds the column_id set in getJsonData; here it is only logged.
					int tabTag=(Integer)currentButton.getTag();    //获取tag的值
					MyLog.e(tag, "tabTag: "+tabTag);
					// The page shown is the one at the checked button's position in the group.
					int index =group.indexOfChild(currentButton);
					MyLog.e(tag, "index: "+index);
					// Child i and page i were added together, so the positions line up. Swiping
					// calls checkRadioGroup, which fires this listener, but setCurrentItem on the
					// page already shown does not fire onPageSelected again, so the calls do not
					// loop.
					showPageFragment(index);	
					// The scroll runs 50 ms later on this thread's queue instead of during the
					// check change.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							MyLog.e(tag, "currentButton.getLeft(): "+currentButton.getLeft()); 
							MyLog.e(tag, "LIEWIDTH: "+LIEWIDTH); 
							// Scrolls so the checked tab sits about 350 px from the left edge;
							// HorizontalScrollView clamps the value, so early tabs stop at 0.
							horizontalScrollView.scrollTo(currentButton.getLeft()-350, 0);
						}
					}, 50);
				}
			}
			
		});
		// The adapter is set while mFragments is empty, so the pager has no pages until
		// getJsonData adds them and notifies it.
		initViewPager();
		getInforTypes();
	}
	
	//获得屏幕信息
	private void getScreenDen(){
		dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些东西
	 */
	private void initImageView() {
		imageView = (ImageView) findViewById(R.id.activity_recommend_read_cursor);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		bmpW = dm.widthPixels/NUM;// 页卡标题的宽度

		LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(bmpW, 5);
		imageView.setLayoutParams(params);

		offset = (screenW / NUM - bmpW) / 3;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	private void initViewPager() {
		mViewPager = (ScrollViewPager) findViewById(R.id.activity_recommend_read_viewpager);
		
		// The pages are the fetched columns only, one per tab: tab column_id shows page column_id - 1.
		/**
		 * 初始化Adapter
		 */
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// The page count follows mFragments, which getJsonData fills in the same order as
				// the tab buttons.
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				MyLog.e("setOnPageChangeListener","onPageSelected："+"  "+position);
				checkRadioGroup(position);
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				MyLog.e("setOnPageChangeListener","onPageScrolled："+"  "+arg0+"  "+arg1+"  "+arg2);
			}
			
			public void onPageScrollStateChanged(int position) {
				MyLog.e("setOnPageChangeListener","onPageScrollStateChanged："+"  "+position);				
			}
		});
	}
	
	/**获取标签**/
	public void getInforTypes(){
		String url=UrlConfig.inforTypesUrl;
		Map<String, String> params=new HashMap<String, String>();
		connectNet = new ConnectNet(context);
		// The reply comes back through handler and is read in its case 0.
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	/**
	 * 选中对应位置的标签
	 */
	public void checkRadioGroup(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	/**
	 * 设置当前的Fragment
	 * @param position
	 */
	public void showPageFragment(int position) {
		mViewPager.setCurrentItem(position);
	}
	
	private Handler handler = new Handler() {
		// Runs on the thread that created the handler, which here is the activity's main thread,
		// so getJsonData may touch views.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "handleMessage ");
				// A null result is skipped, so no tabs or pages are built.
				if(msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  "+response.toString());
					getJsonData(response);	
				}
				break;
			default:
				break;
			}
		}
	};

	public void getJsonData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		try {
			// Reads the array under "data"; each element needs an int "column_id" and a string
			// "column_text".
			JSONArray jsonArray=jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  "+jsonObject2.toString());				
					//得到tab的tag内容
				InformationItemFragment itemFragment = new InformationItemFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("tab", jsonObject2.getInt("column_id"));
				itemFragment.setArguments(bundle);
				// The fragment is added before its button, so if a key is missing the loop stops
				// with pages and buttons still paired.
				mFragments.add(itemFragment);
				
				RadioButton tempButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.infor_item_radio, null, false);
				tempButton.setTag(jsonObject2.getInt("column_id"));
				tempButton.setText(jsonObject2.getString("column_text"));
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				MyLog.e(tag, "i  "+i);
				MyLog.e(tag, "LIEWIDTH/3  "+LIEWIDTH/3);
				// Only the first tab gets a left margin, so a row of tabs is LIEWIDTH/3 from the
				// left edge and the tabs are LIEWIDTH/3 apart, for example 90 px when LIEWIDTH is
				// 270.
				if (i == 0) {
					params.setMargins(LIEWIDTH/3, 0, LIEWIDTH/3, 0);
				} else {
					params.setMargins(0, 0, LIEWIDTH/3, 0);
				}
				tempButton.setLayoutParams(params);

				radioGroup.addView(tempButton);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even after a JSONException. It makes the group one slot wide per page, for
		// example 6 × 270 = 1620 px, so tabs wider than the screen can be scrolled.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mAdapter.getCount()*LIEWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.setLayoutParams(params);
		// Tells the pager about the new fragments before a tab is checked, because checking a tab
		// calls setCurrentItem.
		mAdapter.notifyDataSetChanged();
		// The check is skipped when no radio button exists at that position. index is reset
		// afterwards, so later loads start at the first tab.
		if (index < radioGroup.getChildCount()) {
			// Checking the button fires the tab listener, which shows the matching page and
			// scrolls the tab row.
			checkRadioGroup(index);
		}
		//将标签置为0
		index=0;
	}


	@Override
	public void onClick(View v) {
		// Only the back image in the title bar is handled; it closes the screen.
		switch(v.getId()){
		case R.id.common_left_img:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： "+tag);
		// Reports that the page became visible to the analytics agent; onPause reports that it was
		// hidden.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： "+tag);
		MobclickAgent.onPause(this);
	}

}
