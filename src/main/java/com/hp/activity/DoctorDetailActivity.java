package com.hp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.DoctorModel;
import com.hp.utils.ProgressDialog;
import com.hp.widget.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生详情: the doctor of the "doctorId" extra, with a follow toggle (关注 / 已关注) and a book
 * button that opens AppointExpertInfoActivity and shows 已预约 once the booking went through.
 */
public class DoctorDetailActivity extends Activity implements View.OnClickListener {
	private String tag = "DoctorDetailActivity";
	private static final int REQUEST_ORDER = 1;

	private Context context;
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;

	private CircularImage headView;
	private TextView nameText, titleText, deptText, hosText, fieldText, introductionText;
	private Button careBtn, orderBtn;

	private ConnectNet connectNet;
	private int doctorId;
	private DoctorModel doctorModel = new DoctorModel();

	// what 0/1: the detail loaded/failed, 2/3: follow or unfollow done/failed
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
			case 2:
				ProgressDialog.stopProgressDialog();
				// The request sent the other state, so success flips it.
				doctorModel.setIsCare(doctorModel.getIsCare() == 1 ? 0 : 1);
				showCare();
				break;
			case 1:
			case 3:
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
		setContentView(R.layout.activity_doctor_detail);
		context = this;
		connectNet = new ConnectNet(context);
		doctorId = getIntent().getIntExtra("doctorId", 0);
		MyLog.e(tag, "doctorId  " + doctorId);
		doctorModel.setDoctorId(doctorId);
		initView();
		getDoctorDetail();
	}

	public void initView() {
		includeView = findViewById(R.id.activity_doctor_detail_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText("医生详情");
		includeBackImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		headView = (CircularImage) findViewById(R.id.activity_doctor_detail_head);
		nameText = (TextView) findViewById(R.id.activity_doctor_detail_name);
		titleText = (TextView) findViewById(R.id.activity_doctor_detail_title);
		deptText = (TextView) findViewById(R.id.activity_doctor_detail_dept);
		hosText = (TextView) findViewById(R.id.activity_doctor_detail_hos);
		fieldText = (TextView) findViewById(R.id.activity_doctor_detail_field);
		introductionText = (TextView) findViewById(R.id.activity_doctor_detail_introduction);
		careBtn = (Button) findViewById(R.id.activity_doctor_detail_care);
		careBtn.setOnClickListener(this);
		orderBtn = (Button) findViewById(R.id.activity_doctor_detail_order);
		orderBtn.setOnClickListener(this);
	}

	public void getDoctorDetail() {
		String url = UrlConfig.getExpertDetailUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("doctor_id", String.valueOf(doctorId));
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	/**
	 * Reads data with the keys of the doctor lists, plus field, introduction, is_care and is_order.
	 */
	public void getJsonData(JSONObject jsonObject) {
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			doctorModel.setDoctorId(data.getInt("doctor_id"));
			doctorModel.setDoctorName(data.getString("doctor_name"));
			doctorModel.setDoctorHeadUrl(data.getString("head_icon_url"));
			doctorModel.setDoctorTitle(data.getString("job"));
			doctorModel.setDoctorDept(data.getString("subject"));
			doctorModel.setDoctorHos(data.getString("hospital"));
			doctorModel.setDoctorField(data.getString("field"));
			doctorModel.setDoctorIntroduction(data.getString("introduction"));
			doctorModel.setIsCare(data.getInt("is_care"));
			doctorModel.setIsOrder(data.getInt("is_order"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setViewValue() {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(headView, R.drawable.ico_set,
				R.drawable.ico_set);
		VolleyTool.getInstance(context).getmImageLoader().get(doctorModel.getDoctorHeadUrl(), listener, 200, 200);
		nameText.setText(doctorModel.getDoctorName());
		titleText.setText(doctorModel.getDoctorTitle());
		deptText.setText(doctorModel.getDoctorDept());
		hosText.setText(doctorModel.getDoctorHos());
		fieldText.setText(doctorModel.getDoctorField());
		introductionText.setText(doctorModel.getDoctorIntroduction());
		showCare();
		showOrder();
	}

	private void showCare() {
		careBtn.setText(doctorModel.getIsCare() == 1 ? "已关注" : "关注");
	}

	private void showOrder() {
		if (doctorModel.getIsOrder() == 1) {
			orderBtn.setText("已预约");
			orderBtn.setEnabled(false);
		}
	}

	/**
	 * 关注或取消关注医生, with the params of DoctorListAdapter.collect: care_type 1 follows, 2 cancels.
	 */
	public void care() {
		String url = UrlConfig.attentionUrl;
		ProgressDialog.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("to_care_id", String.valueOf(doctorId));
		params.put("to_care_type", String.valueOf(1));
		params.put("care_type", String.valueOf(doctorModel.getIsCare() == 1 ? 2 : 1));
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left_img:
			finish();
			break;
		case R.id.activity_doctor_detail_care:
			care();
			break;
		case R.id.activity_doctor_detail_order:
			Intent intent = new Intent(context, AppointExpertInfoActivity.class);
			intent.putExtra("doctorId", doctorId);
			startActivityForResult(intent, REQUEST_ORDER);
			break;

		default:
			break;
		}
	}

	/**
	 * The booking form returns result code 1 with isOrder 1 once the server accepted it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ORDER && resultCode == 1 && data != null
				&& data.getIntExtra("isOrder", 0) == 1) {
			doctorModel.setIsOrder(1);
			showOrder();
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
