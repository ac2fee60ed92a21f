package com.hp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.database.DatabaseUtils;
import com.hp.fragment.DoctorListFragment;
import com.hp.fragment.HospitalListFragment;
import com.hp.log.MyLog;
import com.hp.model.ProvinceCityModel;
import com.hp.widget.ScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生医院: the doctor and hospital lists as two tabs under one filter row (disease, province,
 * city). The choices come from the tables FindPageFragment fills; while they are empty each choice
 * holds only "全部". A changed choice sends the three ids ("" = all) to both lists.
 */
public class HosDoctorActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private String tag = "HosDoctorActivity";
	private View includeView;
	private TextView includeTitle;
	private ImageView includeBtn;
	private Spinner diseaseSpinner, provinceSpinner, citySpinner;
	private RadioGroup radioGroup;
	private ScrollViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	// Disease rows keep illness_id in provinceId; the first row of each list is "全部" with id "".
	private ArrayList<ProvinceCityModel> diseaseModels;
	private ArrayList<ProvinceCityModel> provinceModels;
	private ArrayList<ArrayList<ProvinceCityModel>> cityModelsList;
	private ArrayList<ProvinceCityModel> cityModels;
	private String illnessId = "", provinceId = "", cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hos_doctor);

		includeView = findViewById(R.id.hos_doctor_common_title);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText(getIntent().getStringExtra("title"));
		includeBtn = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBtn.setVisibility(View.VISIBLE);
		includeBtn.setOnClickListener(this);

		initFilter();
		initViewPager();
	}

	private void initFilter() {
		DatabaseUtils dbUtils = new DatabaseUtils(this);
		diseaseModels = addAllItem(dbUtils.queryDiseaseInfo());
		ArrayList<ProvinceCityModel> provinces = dbUtils.queryProvinceInfo();
		// Queried before "全部" is added: its id would be bound as a null selection argument.
		cityModelsList = dbUtils.queryCityInfo(provinces);
		provinceModels = addAllItem(provinces);
		cityModels = getCityModels("");

		diseaseSpinner = (Spinner) findViewById(R.id.hos_doctor_disease_spinner);
		provinceSpinner = (Spinner) findViewById(R.id.hos_doctor_province_spinner);
		citySpinner = (Spinner) findViewById(R.id.hos_doctor_city_spinner);
		setSpinnerData(diseaseSpinner, diseaseModels);
		setSpinnerData(provinceSpinner, provinceModels);
		setSpinnerData(citySpinner, cityModels);
		diseaseSpinner.setOnItemSelectedListener(this);
		provinceSpinner.setOnItemSelectedListener(this);
		citySpinner.setOnItemSelectedListener(this);
	}

	private ArrayList<ProvinceCityModel> addAllItem(ArrayList<ProvinceCityModel> models) {
		ProvinceCityModel model = new ProvinceCityModel();
		model.setName("全部");
		model.setProvinceId("");
		models.add(0, model);
		return models;
	}

	/**
	 * queryCityInfo gives one list per province that has cities (so its indexes do not follow the
	 * province list), each starting with "全部"; the province id is read from its first real city.
	 */
	private ArrayList<ProvinceCityModel> getCityModels(String provinceId) {
		for (ArrayList<ProvinceCityModel> models : cityModelsList) {
			if (provinceId.equals(models.get(1).getProvinceId())) {
				return models;
			}
		}
		ArrayList<ProvinceCityModel> models = new ArrayList<ProvinceCityModel>();
		ProvinceCityModel model = new ProvinceCityModel();
		model.setName("全部");
		model.setCityId("");
		models.add(model);
		return models;
	}

	private void setSpinnerData(Spinner spinner, ArrayList<ProvinceCityModel> models) {
		List<String> names = new ArrayList<String>();
		for (ProvinceCityModel model : models) {
			names.add(model.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Spinners also report their first selection and a new city list; those repeat the current
	 * ids, so only a real change searches.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.hos_doctor_disease_spinner:
			String newIllnessId = diseaseModels.get(position).getProvinceId();
			if (newIllnessId.equals(illnessId)) {
				return;
			}
			illnessId = newIllnessId;
			break;
		case R.id.hos_doctor_province_spinner:
			String newProvinceId = provinceModels.get(position).getProvinceId();
			if (newProvinceId.equals(provinceId)) {
				return;
			}
			provinceId = newProvinceId;
			cityId = "";
			cityModels = getCityModels(provinceId);
			setSpinnerData(citySpinner, cityModels);
			break;
		case R.id.hos_doctor_city_spinner:
			String newCityId = cityModels.get(position).getCityId();
			if (newCityId.equals(cityId)) {
				return;
			}
			cityId = newCityId;
			break;
		default:
			return;
		}
		MyLog.e(tag, "illnessId: " + illnessId + " provinceId: " + provinceId + " cityId: " + cityId);
		((DoctorListFragment) mFragments.get(0)).searchDoc(illnessId, provinceId, cityId);
		((HospitalListFragment) mFragments.get(1)).searchHos(illnessId, provinceId, cityId);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void initViewPager() {
		mViewPager = (ScrollViewPager) findViewById(R.id.hos_doctor_viewpager);
		mViewPager.setNoScroll(true);
		// Page order matches the radio buttons: 医生, 医院.
		mFragments.add(new DoctorListFragment());
		mFragments.add(new HospitalListFragment());
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
				// After the activity is recreated the fragment manager returns its restored
				// fragments instead of getItem's, so the searches must go to those.
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				mFragments.set(position, fragment);
				return fragment;
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.hos_doctor_radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.hos_doctor_doctor:
					showPageFragment(0);
					break;
				case R.id.hos_doctor_hospital:
					showPageFragment(1);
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
