/*
 * Runs a search screen with a keyword box, a list of past keywords loaded from the database, and
 * four tabs whose radio buttons stay in step with a non-swipeable pager of search fragments. A bar
 * under the tabs slides to the chosen tab. Focus on the keyword box shows the history and hides
 * the pager, and touching the pager does the reverse. Submitting a keyword hides the history and
 * passes it to the fragment held in currentFragment, then saves it to the database and the list.
 * The pager code reads bmpW, so the cursor bar must be set up before the pager.
 */
package com.hp.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.SearchRecordAdapter;
import com.hp.database.DatabaseUtils;
import com.hp.fragment.ArticleSearchFragment;
import com.hp.fragment.DoctorSearchListFragment;
import com.hp.fragment.HospitalSearchListFragment;
import com.hp.fragment.TumorAnswerSearchFragment;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.hp.widget.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends FragmentActivity implements View.OnClickListener {
	private String tag = "SearchActivity";
	private Context context;
	private DatabaseUtils dbUtils;
	private ConnectNet connectNet;
	private ScrollViewPager mViewPager;
	/**
	 * Ordered by tab index 0 to 3; instantiateItem replaces entries with the fragment manager's
	 * instances.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ArticleSearchFragment articleSearchFragment;
	private TumorAnswerSearchFragment answerSearchFragment;
	/**
	 * The fragment that searchKeyWord sends the keyword to; both the page listener and the
	 * adapter's instantiateItem update it.
	 */
	private Fragment currentFragment;
	private DoctorSearchListFragment docListFragment;
	private HospitalSearchListFragment hosListFragment;
	private FragmentPagerAdapter mAdapter;
	private RadioGroup radioGroup;
	private RadioButton radioButton;
	private EditText editText;
	private ImageView imageView;
	private Animation animation;
	private Button searchBtn;
	private int bmpW, offset = 0;
	/**
	 * Page the cursor bar last moved to, used to work out how far the next slide goes.
	 */
	private int currIndex = 0;
	private View keyWordLayout;
	private ListView wordListView;
	/**
	 * Shared with searchRecordAdapter, so each change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<CollectionArticleModel> searchRecordModels;
	private CollectionArticleModel searchRecordModel;
	private SearchRecordAdapter searchRecordAdapter;
	private View deleteAllLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		dbUtils = new DatabaseUtils(context);
		// initImageView must run before initViewPager because the page listener copies bmpW when
		// it is built.
		initView();
		initImageView();
		initViewPager();
	}

	public void initView() {
		editText = (EditText) findViewById(R.id.activity_search_edit);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Switches between the history list and the results pager, so only one of them
				// shows at a time.
				if (hasFocus) {
					keyWordLayout.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.INVISIBLE);
				} else {
					keyWordLayout.setVisibility(View.GONE);
					mViewPager.setVisibility(View.VISIBLE);
				}
			}
		});
		editText.addTextChangedListener(watcher);
		searchBtn = (Button) findViewById(R.id.activity_search_btn);
		searchBtn.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.activity_search_radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to its pager index; the same order must hold in
				// checkRadioGroup, which selects buttons by child index.
				switch (checkedId) {
				case R.id.activity_search_radio_article:
					showPageFragment(0);
					break;
				case R.id.activity_search_radio_answer:
					showPageFragment(1);
					break;
				case R.id.activity_search_radio_doctor:
					showPageFragment(2);
					break;
				case R.id.activity_search_radio_hospital:
					showPageFragment(3);
					break;
				default:
					break;
				}
			}
		});
		keyWordLayout = findViewById(R.id.activity_search_keyWord_layout);
		wordListView = (ListView) findViewById(R.id.activity_search_keyWord_list);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.keyword_item_footer, null, false);
		view.setOnClickListener(this);
		// Passing false makes the footer unselectable, so it gets no onItemClick and uses the
		// OnClickListener set above.
		wordListView.addFooterView(view, null, false);
		searchRecordModels = dbUtils.querySearchRecordInfo();
		searchRecordAdapter = new SearchRecordAdapter(context,
				searchRecordModels);
		wordListView.setAdapter(searchRecordAdapter);
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes searchRecordModels directly because the list has a footer but
				// no header.
				String text = searchRecordModels.get(position).getTitle();
				editText.setText(text);
				searchKeyWord(text);
			}
		});
		deleteAllLayout = findViewById(R.id.key_word_item_clear);
		deleteAllLayout.setOnClickListener(this);
	}

	/**
	 * 初始化游标图片
	 */
	private void initImageView() {
		imageView = (ImageView) findViewById(R.id.activity_search_cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The cursor bar is a quarter of the screen wide and 5 px tall, e.g. 1080 px wide gives
		// bmpW 270.
		bmpW = dm.widthPixels / 4;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				bmpW, 5);
		imageView.setLayoutParams(layoutParams);
		// screenW / 4 and bmpW are the same value, so this is (270 - 270) / 3 = 0 for a 1080 px
		// screen and the matrix shift is zero.
		offset = (screenW / 4 - bmpW) / 3;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * 初始化ViewPage视图
	 */
	private void initViewPager() {
		mViewPager = (ScrollViewPager) findViewById(R.id.activity_search_viewpager);
		// 设置是否可以滑动
		mViewPager.setNoScroll(true);
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taking focus from the keyword box fires its focus listener, which hides the
				// history; returning false lets the pager still handle the touch.
				mViewPager.setFocusable(true);
				mViewPager.setFocusableInTouchMode(true);
				mViewPager.requestFocus();
				mViewPager.setVisibility(View.VISIBLE);
				return false;
			}
		});
		articleSearchFragment = new ArticleSearchFragment();
		answerSearchFragment = new TumorAnswerSearchFragment();
		docListFragment = new DoctorSearchListFragment();
		hosListFragment = new HospitalSearchListFragment();
		mFragments.add(articleSearchFragment);
		mFragments.add(answerSearchFragment);
		mFragments.add(docListFragment);
		mFragments.add(hosListFragment);
		// Starts on the article tab, index 0, which the pager shows first.
		currentFragment = articleSearchFragment;
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The fragment manager may hand back an existing fragment instead of the one from
				// getItem, e.g. after the activity is re-created. Swapping it into the list keeps
				// searches going to the attached instance.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				if (currentFragment == mFragments.get(position)) {
					currentFragment = fragment;
				}
				mFragments.set(position, fragment);
				return fragment;
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Copied once when the listener is built, so a later change to bmpW does not reach it.
			int one = bmpW;
			int two = one * 2;
			@Override
			public void onPageSelected(final int position) {
				Log.e("setOnPageChangeListener", "onPageSelected：  " + position);
				// Checking the button fires onCheckedChanged, which calls showPageFragment with
				// this same position.
				checkRadioGroup(position);
				currentFragment = mAdapter.getItem(position);
				if (animation != null) {
					animation.reset();
					animation.cancel();
					animation = null;
				}
				// Moves by whole tab widths from the bar's current place, e.g. from tab 0 to tab 2
				// with bmpW 270 it slides 540 px right.
				animation = new TranslateAnimation(0, one
						* (position - currIndex), 0, 0);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						MyLog.e(tag, "params.leftMargin: "
								+ params.leftMargin);
						MyLog.e(tag, "params.width: " + params.width);
						MyLog.e(tag, "position: " + position);
						MyLog.e(tag,
								"imageView.getWidth(): " + imageView.getWidth());
						// Makes the slide permanent: tab 2 with width 270 gets leftMargin 540. The
						// animation is cleared so its offset is not added again on top of the new
						// margin.
						params.leftMargin = position * params.width;
						imageView.clearAnimation();
						animation.reset();
						animation.cancel();
						imageView.setLayoutParams(params);
					}
				});
				// Updated before the slide starts so the next selection measures its distance from
				// this page.
				currIndex = position;
				animation.setDuration(300);
				imageView.startAnimation(animation);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				MyLog.e("setOnPageChangeListener","onPageScrolled：  " + position + "  " + positionOffset + "  " + positionOffsetPixels);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				MyLog.e("setOnPageChangeListener","onPageScrollStateChanged：  " + state);
			}
		});
	}

	/**
	 * RadioGroup 选择
	 * @param position 
	 */
	public void checkRadioGroup(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	/**
	 * 切换
	 * 
	 * @param position
	 */
	public void showPageFragment(int position) {
		// Changing the page runs onPageSelected, which moves the bar and updates currentFragment.
		MyLog.e(tag, "showPageFragment position " + position);
		mViewPager.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The label is set by watcher: with an empty keyword the button reads 取消 and closes the
		// screen, otherwise it searches.
		case R.id.activity_search_btn:// 搜索
			String text = searchBtn.getText().toString();
			String keyword = editText.getText().toString();
			if (text.equals("取消")) {
				finish();
			} else {
				searchKeyWord(keyword);
			}
			break;
		case R.id.key_word_item_clear:
			MyLog.e(tag, "点击ListView尾部");
			// Clears both the stored records and the list the adapter shows, so the two stay in
			// step.
			if (searchRecordModels.size() > 0) {
				dbUtils.deleteSearchRecordInforAllData();
				searchRecordModels.clear();
				searchRecordAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Used by both the search button and a tap on a history row.
	 */
	public void searchKeyWord(String text) {
		// Hiding the history and moving focus to the pager makes the keyword box lose focus, so
		// its listener leaves the results showing.
		keyWordLayout.setVisibility(View.GONE);
		mViewPager.setFocusable(true);
		mViewPager.setFocusableInTouchMode(true);
		mViewPager.requestFocus();
		mViewPager.setVisibility(View.VISIBLE);
		// Sends the keyword only to the fragment of the current tab, picked by its type; the other
		// tabs do not search.
		if (currentFragment instanceof ArticleSearchFragment) {
			((ArticleSearchFragment) currentFragment).searchArticle(text);
		} else if (currentFragment instanceof TumorAnswerSearchFragment) {
			((TumorAnswerSearchFragment) currentFragment).searchAnswer(text);
		} else if (currentFragment instanceof DoctorSearchListFragment) {
			((DoctorSearchListFragment) currentFragment).searchDoc(text);
		} else if (currentFragment instanceof HospitalSearchListFragment) {
			((HospitalSearchListFragment) currentFragment).searchHos(text);
		}
		// Nothing checks for an existing entry, so the same keyword can be stored and listed more
		// than once.
		searchRecordModel = new CollectionArticleModel();
		searchRecordModel.setTitle(text);
		long seachId = dbUtils.insertSearchRecordInfoDB(searchRecordModel);
		// The keyword goes into the list only when the insert does not return -1, which keeps the
		// list matching the database.
		if (seachId != -1) {
			searchRecordModels.add(searchRecordModel);
			searchRecordAdapter.notifyDataSetChanged();
		}
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			MyLog.e(tag, "onTextChanged");
			MyLog.e(tag, "CharSequence " + s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			MyLog.e(tag, "beforeTextChanged");
			MyLog.e(tag, "CharSequence " + s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
			MyLog.e(tag, "afterTextChanged");
			MyLog.e(tag, "Editable " + s.toString());
			// Only this callback changes the UI; it sets the button label that onClick reads.
			String content = s.toString();
			if (TextUtils.isEmpty(content)) {
				searchBtn.setText("取消");
			} else {
				searchBtn.setText("搜索");
			}
		}
	};
	
	@Override
    protected void onResume() {
        super.onResume();    
        MyLog.e("umeng", "统计onResume： " + tag);
        // Umeng page and time tracking use tag as the page name; onPause ends what this starts.
        MobclickAgent.onPageStart(tag); //统计页面
        MobclickAgent.onResume(this);   //统计时长
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： " + tag);
        // Closes the page and session opened in onResume, so the two calls must stay paired.
        MobclickAgent.onPageEnd(tag);   // （tag 页面）
        MobclickAgent.onPause(this);
    }
}
