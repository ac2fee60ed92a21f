/*
 * Collects a new electronic medical record: patient name, age and sex, a disease chosen in another
 * screen, a diagnosis date from a date picker, and report pictures from the camera or gallery. A
 * picture result arrives in onActivityResult as one pending path, which refreshData, run from
 * onResume, moves into the grid list and the upload list. Saving checks the fields, uploads each
 * queued picture through Uploader and counts the upload callbacks in the main handler. When that
 * count reaches the number queued, updateMedicalRecord posts every field plus the '#'-joined
 * picture paths. The server reply closes the progress dialog and, on success, ends the activity.
 */
package com.hp.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.AddNetWorkPictureAdapter;
import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PictureProcess;
import com.hp.utils.ProgressDialog;
import com.hp.utils.SoftInputUtil;
import com.hp.widget.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunConfigSet;
import com.upyun.api.utils.UpYunException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMedicalActivity extends Activity implements View.OnClickListener {

	private String tag = "CreateMedicalActivity";

	private Intent intent;
	private Context context;

	// 访问网络类
	private ConnectNet connectNet;

	// 选择图片弹出窗口
	private SelectPicPopupWindow menuWindow;

	// 已回调的图片上传数
	private int countImg;
	// 需要上传的图片数
	private int imgLength;

	private StringBuilder sendDiagnosisImgsUrl;

	/**
	 * Path of the one picture returned by the camera or gallery but not yet shown; refreshData
	 * consumes it on the next onResume and sets it back to null.
	 */
	private String pathImage;
	/**
	 * Local folder that camera pictures are written to and read back from; it is static, so every
	 * instance shares it, and each onCreate sets it again.
	 */
	private static String sdPath = null;
	// 头布局相关
	private View includeView;
	private TextView includeTitleView;
	private Button includeRightBtn;
	private ImageView includeBackImg;

	// 姓名
	private EditText nameEdit;
	// 年龄
	private EditText ageEdit;// 填写年龄数字类型
	// 性别
	private RadioGroup sexRadioGroup;
	private TextView sexView;
	// 疾病信息

	private View diseaseInfoLayout;
	private TextView diseaseText;
	private TextView timeText;

	// 诊断报告上传
	private GridView diagnosisGridView;
	/**
	 * Upload results, each followed by '#', such as 'a.png#b.png#'; sent as doc_url.
	 */
	private StringBuilder diagnosisImgsUrl;
	/**
	 * Local paths still waiting to upload; entries are removed as their uploads succeed.
	 */
	private List<String> diagnosisImgsSend;
	/**
	 * Grid contents: picture paths first, with the 'add_picture.png' placeholder kept as the last
	 * item, so the last index always means the add button.
	 */
	private List<String> diagnosisImgs;
	private AddNetWorkPictureAdapter diagnosisAdapter;

	// 保存
	private Button saveBtn;

	private String strName = "";
	private String strTime = "";
	/**
	 * 1 when the man button is checked and 0 otherwise; it starts at 1 before any radio change.
	 */
	private int sexFlag = 1;
	private String age;
	private String illness = "";
	private String illness_id = "";
	/**
	 * key1 and key2 are filled from the disease screen; key2 may come back empty.
	 */
	private String key1 = "";
	private String key2 = "";
	private String strDiseaseInfo;

	// 用户病例id
	private int caseId;

	private boolean enable = false;
	// 拍照
	private PictureProcess pictureProcess;
	// 文件名
	private String picName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera file name, so a camera result still finds its file if the
			// activity was recreated while the camera was open.
			picName = savedInstanceState.getString("picName");
		}
		setContentView(R.layout.activity_medical_detail);

		context = CreateMedicalActivity.this;
		connectNet = new ConnectNet(context);

		// sdPath must be set before any picture is taken, because the camera path and the result
		// path both build on it.
		sdPath = AppSavePath.getMedicalSavePath(context);

		pictureProcess = new PictureProcess(context);

		intent = getIntent();

		initView();

	}

	// 控件初始化操作
	public void initView() {

		// 头布局初始化
		includeView = findViewById(R.id.activity_medical_detail_common_title);
		includeTitleView = (TextView) includeView
				.findViewById(R.id.common_title_text);
		includeTitleView.setText("新建电子病历");
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		nameEdit = (EditText) findViewById(R.id.activity_medical_detail_name);
		ageEdit = (EditText) findViewById(R.id.activity_medical_detail_age);
		sexRadioGroup = (RadioGroup) findViewById(R.id.activity_medical_detail_radioGroup_sex);
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 找到ID为checkedId的单选按钮
						RadioButton radioButton = (RadioButton) CreateMedicalActivity.this
								.findViewById(checkedId);
						// Any other checked id, including -1 when the check is cleared, gives 0.
						if (checkedId == R.id.activity_medical_detail_man) {
							sexFlag = 1;
						} else {
							sexFlag = 0;
						}
					}

				});

		diseaseInfoLayout = findViewById(R.id.activity_medical_detail_disease_info_layout);
		diseaseInfoLayout.setOnClickListener(this);
		diseaseText = (TextView) findViewById(R.id.activity_medical_detail_disease);
		timeText = (TextView) findViewById(R.id.activity_medical_detail_time);
		timeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is 0-based, so one is added; month index 0 with day 5 gives
						// text ending in '-1-5'.
						timeText.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
					}
				}, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(),
						DateUtil.getDate().getDay()).show();

			}
		});

		TextView promptText = (TextView) findViewById(R.id.activity_medical_detail_prompt);
		String str = "温馨提示：请尽量上传详尽就诊记录相关资料，以便获得个性化的诊疗方案。例如，化验报告，影像学检查，病理检查，确认单，用药记录，复查记录，住院记录以及其他检查报告。";

		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		// Colours only characters 0 to 4, the lead-in label up to and including the colon;
		// EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the colour too.
		builder.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.text_fragment_selected)), 0, 5,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		promptText.setText(builder);

		diagnosisGridView = (GridView) findViewById(R.id.activity_medical_detail_diagnosisGridView);

		diagnosisGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Index of the last item, the placeholder; two pictures plus the placeholder give
				// a getCount of 3, so count is 2 and a tap at position 2 means add.
				int count = parent.getCount() - 1;

				String path = ((Adapter) parent.getAdapter())
						.getItem(position).toString();

				ImageView itemImageView = (ImageView) view
						.findViewById(R.id.create_medical_item_imageView1);
				gridViewProcess(itemImageView, count, position, path);
			}
		});
		diagnosisImgsUrl = new StringBuilder();
		diagnosisImgsSend = new ArrayList<String>();
		diagnosisImgs = new ArrayList<String>();
		// The placeholder is added before the adapter is built, and refreshData inserts pictures
		// at index 0, so it stays last.
		diagnosisImgs.add("add_picture.png");
		diagnosisAdapter = new AddNetWorkPictureAdapter(
				getApplicationContext(), diagnosisImgs);
		diagnosisAdapter.setCanEnable(true);
		// Delete requests with what 0 go to imageDeleteHandler, which removes the path from both
		// lists.
		diagnosisAdapter.setHandler(imageDeleteHandler, 0);
		diagnosisGridView.setAdapter(diagnosisAdapter);
		saveBtn = (Button) findViewById(R.id.activity_create_medical_save);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);

	}

	/**
	 * Switches between edit and read-only mode. In edit mode it selects the radio child that
	 * matches sexFlag: flag 0 selects child 1, and flag 1 selects child 0.
	 */
	public void setViewEdit(boolean enable) {
		if (enable) {
			includeRightBtn.setText("完成");
			sexRadioGroup.setVisibility(View.VISIBLE);
			MyLog.e(tag, "sex  " + sexFlag);
			if (sexFlag == 0) {
				checkRadioGroup(1);
			} else {
				checkRadioGroup(0);
			}

		} else {
			includeRightBtn.setText("编辑");
			sexRadioGroup.setVisibility(View.INVISIBLE);
		}

		nameEdit.setEnabled(enable);
		diagnosisAdapter.setCanEnable(enable);
		diagnosisGridView.setEnabled(enable);
		ageEdit.setEnabled(enable);
	}

	/**
	 * Only a tap on the placeholder position opens the picture popup; taps on real pictures are
	 * only logged.
	 */
	public void gridViewProcess(ImageView imageView, int count, int position,
			String path) {
		MyLog.e(tag, "count  " + count);
		if (position == count) {
			Toast.makeText(context, "添加图片", Toast.LENGTH_SHORT).show();
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(
					(View) findViewById(R.id.activity_medical_mainLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			MyLog.e(tag, "path  " + path);
		}
	}

	/** 触摸事件分发，点击输入框以外区域时隐藏软键盘 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the keyboard is hidden when SoftInputUtil reports the touch as outside
		// the focused input; the event is still dispatched as normal either way.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (SoftInputUtil.isShouldHideInput(v, event)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		// If no view in the window consumed the event, the activity's own onTouchEvent decides.
		return onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// 获取照片
				// 从本地相册选择图片
				Uri imgUri = data.getData();
				// Only a Uri with an authority is queried through the content resolver; otherwise
				// pathImage stays unchanged and no picture is added.
				if (!TextUtils.isEmpty(imgUri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(imgUri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						return;
					}
					// 光标移动至开头 获取图片路径
					cursor.moveToFirst();
					// The file path is read from the DATA column of the first row.
					pathImage = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// 获取照片
				MyLog.e(tag, "前面的picName  " + picName);
				// If picName is null, a time-based name is made up here. That name need not match
				// the file the camera wrote, so the file may not exist.
				if (picName == null) {
					picName = DateUtil.getStringCurrentTime()
							+ UserInfor.PIC_FORMAT;
					MyLog.e(tag, "重新设置的picName  " + picName);
				}
				File temp = new File(sdPath + picName);

				if (temp.exists()) {
					MyLog.e(tag, "temp 存在");
				} else {
					MyLog.e(tag, "temp 不存在");
				}

				// The path is kept whether or not the file exists; sendPicList2 later appends a
				// missing file's path as it stands without uploading it.
				pathImage = temp.getPath();

				MyLog.e(tag, "mImgs: " + diagnosisImgs.toString());
			}

			break;
		// The disease screen reports success with result code 1 instead of RESULT_OK.
		case 3:
			if (resultCode == 1) {
				illness_id = data.getStringExtra("illness_id");
				illness = data.getStringExtra("illness");
				key1 = data.getStringExtra("key1");
				key2 = data.getStringExtra("key2");
				// Joins the parts with dashes, e.g. illness 'A' with keys 'B' and 'C' gives
				// 'A-B-C', or 'A-B' when key2 is empty.
				strDiseaseInfo = illness + "-" + key1 + "-" + key2;
				if (TextUtils.isEmpty(key2)) {
					strDiseaseInfo = illness + "-" + key1;
				}

				MyLog.e(tag,
						"illness_id  " + data.getStringExtra("illness_id"));
				MyLog.e(tag, "illness  " + data.getStringExtra("illness"));
				MyLog.e(tag, "key1  " + data.getStringExtra("key1"));
				MyLog.e(tag, "key2  " + data.getStringExtra("key2"));

				diseaseText.setText(strDiseaseInfo);
			}
			break;
		default:
			break;
		}

	}

	public void refreshData() {
		MyLog.e(tag, "onResume !TextUtils.isEmpty(pathImage)  "
				+ !TextUtils.isEmpty(pathImage));
		if (!TextUtils.isEmpty(pathImage)) {
			// Inserting at index 0 keeps the placeholder last; clearing pathImage afterwards stops
			// a later onResume from adding the same picture twice.
			diagnosisImgs.add(0, pathImage);
			diagnosisImgsSend.add(pathImage);
			diagnosisAdapter.notifyDataSetChanged();
			MyLog.e(tag, "diagnosisImgs: " + diagnosisImgs.toString());
			pathImage = null;

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
		// onActivityResult runs before onResume, so a picture just picked is shown as soon as the
		// screen returns.
		refreshData();
	}

	@Override
	protected void onPause() {

		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore it after the camera returns.
		outState.putString("picName", picName);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.activity_medical_detail_disease_info_layout:
			intent = new Intent(this, MedicalDiseaseSetActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.activity_create_medical_save:
			strName = nameEdit.getText().toString().trim();
			age = ageEdit.getText().toString().trim();
			strTime = timeText.getText().toString();
			strDiseaseInfo = diseaseText.getText().toString();

			// Fields are checked in order: name, age, disease, time. The first empty one shows a
			// toast and stops the save.
			if (TextUtils.isEmpty(strName)) {
				Toast.makeText(context, "请输入患者姓名！", Toast.LENGTH_SHORT).show();
				break;
			} else if (TextUtils.isEmpty(age)) {
				Toast.makeText(context, "请输入患者年龄！", Toast.LENGTH_SHORT).show();
				break;
			} else if (TextUtils.isEmpty(strDiseaseInfo)) {
				Toast.makeText(context, "请输入患者信息！", Toast.LENGTH_SHORT).show();
				break;
			} else if (TextUtils.isEmpty(strTime)) {
				Toast.makeText(context, "请选择确诊时间！", Toast.LENGTH_SHORT).show();
				break;
			}

			MyLog.e(tag, "strName: " + strName);
			MyLog.e(tag, "sexFlag: " + sexFlag);
			MyLog.e(tag, "age: " + age);
			MyLog.e(tag, "strTime: " + strTime);
			MyLog.e(tag, "strDiseaseInfo: " + strDiseaseInfo);
			// Snapshot of the queue size; the handler compares countImg with this number because
			// the list itself shrinks as uploads succeed.
			imgLength = diagnosisImgsSend.size();
			MyLog.e(tag, "imgLength: " + imgLength);
			ProgressDialog.startProgressDialog(context, connectNet, true,
					UrlConfig.createMedicalCaseUrl);
			if (imgLength == 0) {

				updateMedicalRecord();
			} else {
				countImg = 0;
				// Upload successes come back as what 0 and failures as what 1.
				sendPicList2(diagnosisImgsSend, diagnosisImgsUrl, 0, 1);
			}
			break;
		case R.id.common_left_img:
			// There is no break, so control falls through to default, which only breaks.
			this.finish();
		default:
			break;
		}
	}

	/**
	 * Makes sure exactly one placeholder is at the end; diagnosisImgs must not be empty, or
	 * get(-1) throws.
	 */
	public void canEditStatus() {

		if (!diagnosisImgs.get(diagnosisImgs.size() - 1).equals(
				"add_picture.png")) {
			diagnosisImgs.add("add_picture.png");
		}

		diagnosisAdapter.setCanEnable(true);
		diagnosisAdapter.notifyDataSetChanged();
	}

	/**
	 * Message codes: 0 is an upload reply, 1 an upload failure, 2 one upload finished, 3 the
	 * record saved, and 4 the record save failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				if (msg.obj != null) {
					try {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						MyLog.e(tag,
								"response code  " + response.getInt("code"));

						// Only code 200 records the picture; any other code, or a JSON error,
						// still posts 2, so the count goes up and the save is not stalled.
						if (response.getInt("code") == 200) {

							MyLog.e(tag,
									"response url  " + response.getString("path"));
							MyLog.e(
									tag,
									"response sourceFile  "
											+ msg.getData().get("sourceFile"));

							// get returns Object, so this calls List.remove(Object) and drops the
							// matching path string rather than an index.
							diagnosisImgsSend.remove(msg.getData().get(
									"sourceFile"));
							diagnosisImgsUrl.append(response.getString("path")
									+ "#");

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message message = handler.obtainMessage();
					message.what = 2;
					handler.sendMessage(message);

				}
				break;
			case 1:
				String fileName = msg.getData().getString("sourceFile");
				Toast.makeText(context, "图片 " + fileName + " 上传失败",
						Toast.LENGTH_SHORT).show();
				// A failed picture still counts toward the total, so the record is saved without
				// it, and its path is not in doc_url.
				countImg++;
				MyLog.e(tag, "response countImg  " + countImg);
				MyLog.e(tag, "response imgLength  " + imgLength);
				if (countImg == imgLength) {
					updateMedicalRecord();
				}
				break;
			case 2:
				countImg++;
				MyLog.e(tag, "response countImg  " + countImg);
				MyLog.e(tag, "response imgLength  " + imgLength);
				// With three queued pictures, the third finished message brings countImg to 3 and
				// triggers the save once; the equality test does not fire again on later
				// increments.
				if (countImg == imgLength) {
					updateMedicalRecord();
				}
				break;
			case 3:
				// Only a non-null reply counts as success; a null obj leaves the dialog open.
				if (msg.obj != null) {

					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());

					ProgressDialog.stopProgressDialog();

					Toast.makeText(context, "电子病历操作成功", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				break;
			case 4:
				ProgressDialog.stopProgressDialog();
				Toast.makeText(context, "电子病历操作失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * For each path, builds a timestamped save key, an upload policy and its signature, then calls
	 * Uploader.myUploadFile with the current picName. A missing file has its local path appended
	 * to imgsUrl and posts message 10.
	 */
	public void sendPicList(List<String> filePaths, StringBuilder imgsUrl,
			int sucessId, int failed) {
		MyLog.e(tag, "开始上传云");
		try {
			for (int i = 0; i < filePaths.size(); i++) {

				File file = new File(filePaths.get(i));
				MyLog.e(tag, "i： " + i);
				if (!file.exists()) {
					imgsUrl.append(filePaths.get(i) + "#");
					Message message = handler.obtainMessage();
					message.what = 10;
					handler.sendMessage(message);
				} else {

					MyLog.e(tag, "文件名： " + filePaths.get(i));
					MyLog.e(tag, "文件是否存在： "
							+ new File(filePaths.get(i)).exists());

					String SAVE_KEY = AppSavePath.getServerMedicalFile(context)
							+ DateUtil.getLongCurrentTime() + ".png";

					MyLog.e(tag, "云上文件名： " + SAVE_KEY);
					String policy = UpYunConfigSet.makePolicy(SAVE_KEY,
							UpYunConfigSet.EXPIRATION, "xh-01");

					String signature = UpYunConfigSet.signature(policy + "&"
							+ "YOUR_UPYUN_FORM_API_SECRET");

					Uploader.myUploadFile(context, policy, signature,
							filePaths.get(i), picName, handler, sucessId,
							failed);
				}
			}

		} catch (UpYunException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads every queued path. A missing file is appended as it stands and posted as finished
	 * (what 2). These messages are queued on the main thread, so removals from filePaths in case 0
	 * run only after this loop ends.
	 */
	public void sendPicList2(List<String> filePaths, StringBuilder imgsUrl,
			int sucessId, int failed) {
		MyLog.e(tag, "开始上传云");
		try {
			for (int i = 0; i < filePaths.size(); i++) {

				File file = new File(filePaths.get(i));

				MyLog.e(tag, "i： " + i);
				if (!file.exists()) {
					imgsUrl.append(filePaths.get(i) + "#");
					Message message = handler.obtainMessage();
					message.what = 2;
					handler.sendMessage(message);
				} else {

					MyLog.e(tag, "文件名： " + filePaths.get(i));
					MyLog.e(tag, "文件是否存在： "
							+ new File(filePaths.get(i)).exists());

					String SAVE_KEY = AppSavePath.getServerMedicalFile(context)
							+ DateUtil.getLongCurrentTime() + "_" + i + ".png";
					MyLog.e(tag, "云上文件名： " + SAVE_KEY);
					Uploader.upLoadFile(filePaths.get(i), SAVE_KEY, handler,
							sucessId, failed);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler imageDeleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "删除诊断报告图片");
				String path = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path：" + path);
				// imageName is only logged; it keeps the text up to three characters after the
				// last dot, so 'a.png_x' gives 'a.png', and a path with no dot keeps its first
				// three characters.
				String imageName = path.substring(0,
						path.lastIndexOf(".") + 4);
				MyLog.e(tag, "需要删除的图片name：" + imageName);
				MyLog.e(tag,
						"diagnosisImgs：" + diagnosisImgs.toString());
				MyLog.e(tag,
						"diagnosisImgs.contains(imageName)："
								+ diagnosisImgs.contains(imageName));

				diagnosisImgs.remove(path);
				diagnosisImgsSend.remove(path);

				break;

			}
		}
	};

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 如果弹出框存在，则消失
			if (menuWindow != null) {
				menuWindow.dismiss();
			}

			// A fresh name is made on each popup choice, before the camera starts;
			// onSaveInstanceState keeps it across recreation.
			picName = (DateUtil.getLongCurrentTime() + UserInfor.PIC_FORMAT);

			switch (v.getId()) {
			case R.id.handler_take_pic:
				Toast.makeText(context, "拍照", Toast.LENGTH_SHORT).show();

				pictureProcess.takePhoto(sdPath, picName);
				break;
			case R.id.handler_get_pic:
				Toast.makeText(context, "相册里面取照片", Toast.LENGTH_SHORT).show();
				pictureProcess.takePicture();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the POST parameters from the fields captured at save time; a reply arrives in handler
	 * as what 3 on success or what 4 on failure.
	 */
	public void updateMedicalRecord() {

		String url = UrlConfig.createMedicalCaseUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("case_name", strName);
		MyLog.e(tag, "name  " + strName);
		params.put("case_sex", String.valueOf(sexFlag));
		MyLog.e(tag, "sexFlag  " + sexFlag);
		params.put("case_age", age);
		MyLog.e(tag, "age  " + age);

		params.put("case_id", String.valueOf(caseId));
		MyLog.e(tag, "caseId  " + caseId);
		params.put("illness_id", illness_id);
		MyLog.e(tag, "illness_id  " + illness_id);
		params.put("key1", key1);
		MyLog.e(tag, "key1  " + key1);
		params.put("key2", key2);
		MyLog.e(tag, "key2  " + key2);
		params.put("diagnose_date", strTime);
		MyLog.e(tag, "newTime  " + strTime);
		// Empty when no picture was uploaded; otherwise it ends with '#'.
		params.put("doc_url", diagnosisImgsUrl.toString());
		MyLog.e(tag, "doc_url  " + diagnosisImgsUrl.toString());

		// 1 为 POST 请求
		connectNet.accessNetwork(1, url, params, handler, 3,
				4);

	}

	/**
	 * Checking a child fires the group's change listener, which sets sexFlag again from the
	 * checked id.
	 */
	public void checkRadioGroup(int position) {
		RadioButton sexRadioButton = (RadioButton) sexRadioGroup
				.getChildAt(position);
		sexRadioButton.setChecked(true);

		MyLog.e(tag, "position  " + position);
	}
}
