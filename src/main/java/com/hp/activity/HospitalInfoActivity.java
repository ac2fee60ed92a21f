package com.hp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.HosDeptItemAdapter;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.HospitalModel;
import com.hp.utils.ProgressDialog;
import com.hp.widget.MyGridView;
import com.hp.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院详情: the hospital of the "hosId" extra, its featured departments in a grid and its featured
 * therapies.
 */
public class HospitalInfoActivity extends Activity implements View.OnClickListener {
	private String tag = "HospitalInfoActivity";

	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private RoundImageView iconView;
	private TextView nameText, addressText, therapyText;
	private MyGridView deptGrid;
	private HosDeptItemAdapter deptAdapter;
	private ArrayList<String> depts = new ArrayList<String>();

	private ConnectNet connectNet;
	private int hosId;
	private HospitalModel hospitalModel = new HospitalModel();

	// what 0/1: the detail loaded/failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					getJsonData(response);
					setViewValue();
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_info);
		context = this;
		connectNet = new ConnectNet(context);
		hosId = getIntent().getIntExtra("hosId", 0);
		MyLog.e(tag, "hosId  " + hosId);
		initView();
		getHospitalDetail();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_hospital_info_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("医院详情");
		includeBackImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		iconView = (RoundImageView) findViewById(R.id.activity_hospital_info_icon);
		nameText = (TextView) findViewById(R.id.activity_hospital_info_name);
		addressText = (TextView) findViewById(R.id.activity_hospital_info_address);
		therapyText = (TextView) findViewById(R.id.activity_hospital_info_therapy);
		deptGrid = (MyGridView) findViewById(R.id.activity_hospital_info_dept_grid);
		deptAdapter = new HosDeptItemAdapter(deptGrid, context, depts);
		deptGrid.setAdapter(deptAdapter);
	}

	public void getHospitalDetail() {
		String url = UrlConfig.getHosDetailUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("hospital_id", String.valueOf(hosId));
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * Reads data with the keys of the hospital list (HospitalListFragment).
	 */
	public void getJsonData(JSONObject jsonObject) {
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			hospitalModel.setHosId(data.getInt("hospital_id"));
			hospitalModel.setImgUrl(data.getString("icon"));
			hospitalModel.setHosName(data.getString("title"));
			hospitalModel.setHosAddress(data.getString("addr"));
			hospitalModel.setHosFamousDept(data.getString("feature_1"));
			hospitalModel.setHosFamousTherapy(data.getString("feature_2"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setViewValue() {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iconView, R.drawable.ico_set,
				R.drawable.ico_set);
		VolleyTool.getInstance(context).getmImageLoader().get(hospitalModel.getImgUrl(), listener, 200, 200);
		nameText.setText(hospitalModel.getHosName());
		addressText.setText(hospitalModel.getHosAddress());
		therapyText.setText(hospitalModel.getHosFamousTherapy());
		// feature_1 is one string; a list of departments is split at commas, 、 or spaces.
		depts.clear();
		if (!TextUtils.isEmpty(hospitalModel.getHosFamousDept())) {
			for (String dept : hospitalModel.getHosFamousDept().split("[,，、\\s]+")) {
				if (dept.length() > 0) {
					depts.add(dept);
				}
			}
		}
		deptAdapter.notifyDataSetChanged();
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
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

}
