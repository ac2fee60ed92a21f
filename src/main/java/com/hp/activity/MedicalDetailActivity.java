/*
 * Shows one saved medical case, fetched from the server by the case id passed in the Intent, and
 * lets the user switch into edit mode to change name, sex, age, disease, date and photos and then
 * save. Every network and upload result comes back as a message to the main-thread handler, whose
 * what codes drive the flow. A save is a chain: detect changes, upload each local photo, count the
 * results, then post the update and finish on success. Photos are tracked in two lists: one for
 * the grid, which holds the add placeholder while editing, and one for sending. The visit list is
 * re-read on every resume.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.AddDocRecordAdapter;
import com.hp.adapter.AddNetWorkPictureAdapter;
import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.DocRecordModel;
import com.hp.utils.PictureProcess;
import com.hp.utils.ProgressDialog;
import com.hp.utils.SoftInputUtil;
import com.hp.widget.SelectPicPopupWindow;
import com.hp.widget.SetListViewHeight;
import com.umeng.analytics.MobclickAgent;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunConfigSet;
import com.upyun.api.utils.UpYunException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子病历详情
 */
public class MedicalDetailActivity extends Activity implements
		OnClickListener {
	/**
	 * Used both as the log tag and as the page name reported to analytics.
	 */
	private String tag = "ElectronicMedicalDetailActivity";

	// 公共区域变量定义
	private Context context;
	/**
	 * The launching Intent; onCreate reads "medicalId" and "name" from it.
	 */
	private Intent intent;
	private ConnectNet connectNet;

	// 控件区域变量定义

	// 公共控件
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private Button includeRightBtn;
	private EditText nameEdit;
	private RadioGroup sexRadioGroup;
	private RadioButton manRadioBtn;
	private RadioButton womanRadioBtn;
	private EditText ageEdit;
	private View diseaseInfoLayout;
	private TextView diseaseText;
	private TextView timeText;//日期文本
	private GridView diagnosisGridView;//选择添加图片的网格视图

	// 数据区域变量定义

	// 公共数据

	private String strName="";//姓名
	/**
	 * Sex as loaded from the server. The save compares it with newSexFlag, which the radio
	 * listener sets to 1 for the man button and 0 otherwise.
	 */
	private int sexFlag=-1;//性别
	private String age;//年龄
	private String strDiseaseInfo="";//疾病信息
	private String strTime="";//时间
	private String images;//相片地址

	/**
	 * The new* fields hold the values read from the form at save time, and updateMedicalRecord
	 * posts them.
	 */
	private String newName;
	private int newSexFlag=-1;
	private String newAge;
	private String newDiseaseInfo;
	private String newTime;

	/**
	 * True while in edit mode. The right button flips it, and setViewEdit applies it to the views.
	 */
	private boolean enable = false;//灰色控件
	private boolean infoNeedUpdate = false;  //上传信息(姓名、年龄等)是否改变的标志
	private boolean picNeedUpdate = false;   //上传图片是否改变的标志

	/**
	 * Local folder for camera shots. Together with picName it gives the path the camera is told to
	 * write to.
	 */
	private static String sdPath = null;
	/**
	 * The '#'-joined send list, rebuilt at each save so compareList can check it against
	 * oldDiagnosisImgsUrl.
	 */
	private StringBuilder sendDiagnosisImgsUrl;
	/**
	 * The '#'-joined image paths as loaded from the server. It is filled once by getNetImageUrl
	 * and is the baseline for spotting photo changes.
	 */
	private StringBuilder oldDiagnosisImgsUrl;

	private PictureProcess pictureProcess;
	private AddDocRecordAdapter docRecordAdapter;  //自定义的适配器
	private ListView listView;
	private List<DocRecordModel> docRecordModels;//就诊记录
	private AddNetWorkPictureAdapter diagnosisAdapter;//添加疾病图片的适配器
	private SelectPicPopupWindow menuWindow; //拍照选择图片窗口
	private String pathImage;//已选择图片地址
	/**
	 * Paths shown in the grid. New photos go to the front, and in edit mode the "add_picture.png"
	 * placeholder sits last.
	 */
	private List<String> diagnosisImgs;
	/**
	 * Paths to send. Each holds a local file until its upload succeeds and then the stored path.
	 * New photos are added at the end, and the placeholder is never added here.
	 */
	private List<String> diagnosisImgsSend;

	/**
	 * The doc_url value sent on update. It is reset before each save and gets one '#'-terminated
	 * entry per image that is already stored or uploads successfully.
	 */
	private StringBuilder diagnosisImgsUrl;

	private int caseId;//记录ID
	private String illness="";//疾病大类名称
	private String illness_id="";//疾病大类ID
	private String key1="";//疾病子类ID
	private String key2="";//疾病子子类ID
	private String newIllness_id="";//疾病大类ID
	private String newKey1="";//疾病子类ID
	private String newKey2="";//疾病子子类ID

	/**
	 * Set to the size of the send list when a save starts. When countImg reaches it, the update is
	 * posted.
	 */
	private int imgLength;//图片总数
	private int countImg;//上传图片成功数

	/**
	 * File name for the next camera shot, set when the photo menu is tapped.
	 */
	private String picName=null;//图片名称

	// 网络请求及图片上传结果处理
	private Handler handler = new Handler() {
		// Results of network calls arrive here on the main thread. 0/1 answer the detail request,
		// 2/3 the update request, 4/5 a single image upload, 6 the visits, and 10 counts one image as
		// done.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						// The detail reply fills the fields first, and the views are then set from
						// them.
						ProgressDialog.stopProgressDialog();
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						getJsonData(response);
						nameEdit.setText(strName);
						ageEdit.setText(age);
						// Selects by child position: sexFlag 0 checks child 1 and any other value
						// checks child 0. Checking fires the group listener, so newSexFlag starts
						// from the loaded sex and an unchanged sex does not count as an edit.
						if(sexFlag==0)
							checkRadioGroup(1);
						else
							checkRadioGroup(0);

						diseaseText.setText(strDiseaseInfo);
						timeText.setText(strTime);
						diagnosisAdapter.notifyDataSetChanged();

					}
					break;
				case 6:// 就诊记录
					if (msg.obj != null) {
						getVisitData((JSONObject) msg.obj);
						docRecordAdapter.notifyDataSetChanged();
						// Called after the data change so the height is taken from the new rows.
						SetListViewHeight.setListViewHeightBasedOnChildren(listView);
					}
					break;

				case 1:
					ProgressDialog.stopProgressDialog();
					break;
				case 2:
					if (msg.obj != null) {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						ProgressDialog.stopProgressDialog();
						Toast.makeText(context, "电子病历更新成功", Toast.LENGTH_SHORT).show();
						// Any non-null reply is treated as success. The activity closes without
						// leaving edit mode.
						MedicalDetailActivity.this.finish();
					}
					break;
				case 3:
					ProgressDialog.stopProgressDialog();
					Toast.makeText(context, "电子病历更新失败", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					if (msg.obj != null) {
						try {


							JSONObject response = (JSONObject) msg.obj;

							MyLog.e(tag, "response  " + response.toString());
							MyLog.e(tag, "response code  " + response.getInt("code"));
							// On a non-200 code nothing is appended, but message 10 below still
							// counts the image, so the save still completes without it.
							if(response.getInt("code")==200){
								MyLog.e(tag, "response url  " + response.getString("path"));
								MyLog.e(tag, "response sourceFile  " + msg.getData().get("sourceFile"));

								// The local path is replaced by the stored path, so a later
								// retry uploads only what has not yet been stored.
								int sentIndex = diagnosisImgsSend.indexOf(msg.getData().get("sourceFile"));
								if (sentIndex >= 0)
									diagnosisImgsSend.set(sentIndex, response.getString("path"));
								int shownIndex = diagnosisImgs.indexOf(msg.getData().get("sourceFile"));
								if (shownIndex >= 0)
									diagnosisImgs.set(shownIndex, response.getString("path"));
								// Appended as results arrive, so doc_url lists images in
								// completion order, not grid order.
								diagnosisImgsUrl.append(response.getString("path")+ "#");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message message = handler.obtainMessage();
						message.what = 10;
						handler.sendMessage(message);
					}
					break;
				case 5:
					String fileName= msg.getData().getString("sourceFile");
					Toast.makeText(context, "图片 "+fileName+" 上传失败", Toast.LENGTH_SHORT).show();
					// A failed upload still counts toward imgLength. Its image is left out of
					// doc_url, and the record is still updated once every image is counted.
					// Example: 3 images with 1 failure give a doc_url holding 2 paths.
					countImg++;

					MyLog.e(tag, "response countImg  " + countImg);
					MyLog.e(tag, "response imgLength  " + imgLength);
					if (countImg == imgLength) {
						updateMedicalRecord();
					}
					break;
				case 10:
					countImg++;

					MyLog.e(tag, "response countImg  " + countImg);
					MyLog.e(tag, "response imgLength  " + imgLength);
					// Example: a send list of 1 stored path and 2 local files. The stored path
					// posts 10 at once, and each upload posts 4 and then 10. countImg goes 1, 2,
					// 3, equals imgLength 3, and the update is posted exactly then.
					if (countImg == imgLength) {
						updateMedicalRecord();
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 图片删除Handler
	 */
	private Handler imageDeleteHandler=new Handler(){
		// Receives the grid adapter's delete requests (what 0, set in initView) with the path in
		// the "path" extra.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					MyLog.e(tag, "删除诊断报告图片");
					String path= msg.getData().getString("path");
					MyLog.e(tag, "需要删除的图片path："+path);
					String	 imageName=path.substring(0,path.lastIndexOf(".")+4);
					MyLog.e(tag, "需要删除的图片name："+imageName);
					MyLog.e(tag, "diagnosisImgs："+diagnosisImgs.toString());
					MyLog.e(tag, "diagnosisImgs.contains(imageName)："
							+diagnosisImgs.contains(imageName));
					// Removal is by equal string, so the first matching entry goes from each list.
					// A photo deleted here then differs from the loaded baseline in compareList.
					diagnosisImgs.remove(path);
					diagnosisImgsSend.remove(path);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * 照相或选择图片的点击监听
	 */
	private OnClickListener itemsOnClick=new OnClickListener() {
		public void onClick(View v) {
			if(menuWindow != null){
				menuWindow.dismiss();
			}
			// Named from the current time in milliseconds before the branch. Only the camera path
			// uses it here, and onActivityResult rebuilds the shot's file path from it.
			picName =  (DateUtil.getLongCurrentTime())+ UserInfor.PIC_FORMAT;
			switch (v.getId()) {
				case R.id.handler_get_pic:
					Toast.makeText(context, "相册里面取照片", Toast.LENGTH_SHORT).show();
					pictureProcess.takePicture();
					break;
				case R.id.handler_take_pic:
					Toast.makeText(context, "拍照", Toast.LENGTH_SHORT).show();
					pictureProcess.takePhoto(sdPath,picName);
					break;
				default:break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_detail);
		this.context = this;
		connectNet = new ConnectNet(context);
		sdPath = AppSavePath.getMedicalSavePath(context);
		pictureProcess = new PictureProcess(context);
		intent = getIntent();
		// -1 when the extra is absent. It is sent as case_id in every request.
		caseId=intent.getIntExtra("medicalId", -1);
		strName = intent.getStringExtra("name");

		// Views and adapters must exist before the detail request, because its reply is written
		// straight into them.
		initView();
		getMedicalDetail();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {

		// 公共控件初始化
		includeView = (View) findViewById(R.id.activity_medical_detail_common_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		// The name extra may be missing, and the title then falls back to the plain label.
		if(TextUtils.isEmpty(strName)){
			includeTitleView.setText("电子病历");
		}else{
			includeTitleView.setText(strName+"的电子病历");
		}

		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setImageResource(R.drawable.back);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);

		includeRightBtn= (Button) findViewById(R.id.common_right_btn);
		includeRightBtn.setVisibility(View.VISIBLE);
		includeRightBtn.setOnClickListener(this);

		nameEdit=(EditText) findViewById(R.id.activity_medical_detail_name);//姓名

		ageEdit=(EditText) findViewById(R.id.activity_medical_detail_age);//年龄
		sexRadioGroup=(RadioGroup) findViewById(R.id.activity_medical_detail_radioGroup_sex);
		manRadioBtn=(RadioButton) findViewById(R.id.activity_medical_detail_man);//男
		womanRadioBtn=(RadioButton) findViewById(R.id.activity_medical_detail_woman);//女
		sexRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				if(checkedId==R.id.activity_medical_detail_man){
					// Any checked id other than the man button, including the woman button, counts
					// as 0.
					newSexFlag = 1;
				}else{
					newSexFlag = 0;
				}

			}
		});

		diseaseInfoLayout= (View) findViewById(R.id.activity_medical_detail_disease_info_layout);//疾病信息
		diseaseInfoLayout.setOnClickListener(this);

		diseaseText= (TextView) findViewById(R.id.activity_medical_detail_disease);//疾病
		timeText=(TextView) findViewById(R.id.activity_medical_detail_time);//时间

		timeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so 0 shows as 1. Fields are not zero-padded,
						// so day 9 shows as "9". This text becomes newTime at save.
						timeText.setText(year + "-"+ (monthOfYear + 1) + "-"+ dayOfMonth);
					}
				}
						, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay()).show();
			}
		});

		TextView promptText=(TextView) findViewById(R.id.activity_medical_detail_prompt);//提示
		String str="温馨提示：请尽量上传详尽就诊记录相关资料，以便获得个性化的诊疗方案。例如，化验报告，影像学检查，病理检查，确认单，用药记录，复查记录，住院记录以及其他检查报告。";
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// Colours the first five characters, the "温馨提示：" prefix.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_fragment_selected)),0,5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		promptText.setText(style);

		//网格视图初始化
		diagnosisGridView=(GridView) findViewById(R.id.activity_medical_detail_diagnosisGridView);
		diagnosisGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long arg3) {
				// Index of the last cell. In edit mode that cell is the add placeholder, and
				// tapping it opens the photo menu.
				int counts=parent.getCount()-1;
				String path=((Adapter) (parent.getAdapter())).getItem(position).toString();
				ImageView imageView=(ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				gridViewProcess(imageView,counts,position,path);
			}
		});

		sendDiagnosisImgsUrl=new StringBuilder();
		oldDiagnosisImgsUrl=new StringBuilder();
		diagnosisImgsUrl=new StringBuilder();
		diagnosisImgsSend = new ArrayList<String>();
		diagnosisImgs=new ArrayList<String>();
		diagnosisAdapter= new AddNetWorkPictureAdapter(getApplicationContext(), diagnosisImgs);
		// Deletions from the grid arrive on imageDeleteHandler with what 0, the only case it
		// handles.
		diagnosisAdapter.setHandler(imageDeleteHandler,0);

		diagnosisGridView.setAdapter(diagnosisAdapter);
		// 就诊记录列表及添加入口
		listView = (ListView) findViewById(R.id.activity_medical_detail_visit_list);
		listView.setVisibility(View.VISIBLE);
		docRecordModels = new ArrayList<DocRecordModel>();
		docRecordAdapter = new AddDocRecordAdapter(context, docRecordModels, R.layout.electronic_medical_detail_item);
		listView.setAdapter(docRecordAdapter);
		View addVisitView = findViewById(R.id.activity_free_question_addPerson);
		addVisitView.setVisibility(View.VISIBLE);
		addVisitView.setOnClickListener(this);
		// Starts read-only. The first tap on the right button enters edit mode.
		setViewEdit(enable);
	}
	
	public void setViewEdit(boolean enable){
		if(enable){
			includeRightBtn.setText("完成");
		}else{
			includeRightBtn.setText("编辑");
		}
		nameEdit.setEnabled(enable);
		diagnosisAdapter.setCanEnable(enable);//适配器判断控件是否enable
		diagnosisGridView.setEnabled(enable);
		// Radio buttons are made unclickable instead of disabled, so they keep their look while
		// still locked.
		manRadioBtn.setClickable(enable);
		womanRadioBtn.setClickable(enable);
		ageEdit.setEnabled(enable);
		diseaseInfoLayout.setEnabled(enable);
		timeText.setEnabled(enable);

	}
	public void gridViewProcess(ImageView imageView,int count,int position,String path) {
		MyLog.e(tag, "count  "+count);
		// Only the last cell acts. Other taps just log the path.
		if (position == count) {// 最后一个
			Toast.makeText(context, "添加图片", Toast.LENGTH_SHORT).show();
			menuWindow = new SelectPicPopupWindow(MedicalDetailActivity.this,itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.activity_medical_mainLayout), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
		}else{
			MyLog.e(tag, "path "+" "+path);
		}
	}

	/**
	 * 图片处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 1://图库相片返回
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					// Only a URI with an authority is resolved through the media store. Otherwise
					// pathImage keeps its value and nothing is added.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri,new String[] { MediaStore.Images.Media.DATA },null, null, null);
						if (null== cursor) {
							return;
						}
						cursor.moveToFirst();
						// The file path is kept, not the URI, so the upload code can open it as a
						// File.
						pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					}
				}
				break;
			case 2://照相机相片返回
				if(resultCode==RESULT_OK){
					MyLog.e(tag, "前面的picName  "+picName);
					// If picName was lost, a new time-based name is made. That name may differ
					// from the file the camera wrote, and the path is kept either way.
					if(picName==null){
						picName =  (DateUtil.getStringCurrentTime())+ UserInfor.PIC_FORMAT;
						MyLog.e(tag, "重新设置的picName  "+picName);
					}
					File temp=new File(sdPath+picName);
					if(temp.exists()){
						MyLog.e(tag, "temp 存在");
					}else{
						MyLog.e(tag, "temp 不存在");
					}
					// The photo is not added here. onResume runs after this result and adds it
					// through refreshData.
					pathImage=temp.getPath();
					MyLog.e(tag, "mImgs: "+diagnosisImgs.toString());
				}
				break;
			case 3://疾病选择
				// The disease chooser answers with result code 1. Any other code leaves the
				// disease unchanged.
				if(resultCode==1){
					// Both the current and the new ids are overwritten, and updateMedicalRecord
					// sends the current ones.
					illness_id=newIllness_id=data.getStringExtra("illness_id");
					illness=data.getStringExtra("illness");
					key1=newKey1=data.getStringExtra("key1");
					key2=newKey2=data.getStringExtra("key2");
					// Example: illness "A", key1 "B" and an empty key2 give "A-B". A non-empty
					// key2 "C" gives "A-B-C". This string differs from strDiseaseInfo, so the save
					// sees a change.
					if(TextUtils.isEmpty(newKey2)){
						newDiseaseInfo=illness+"-"+newKey1;
					}else{
						newDiseaseInfo=illness+"-"+newKey1+"-"+newKey2;
					}

					MyLog.e(tag, "newIllness_id  "+newIllness_id);
					MyLog.e(tag, "illness  "+illness);
					MyLog.e(tag, "newKey1  "+newKey1);
					MyLog.e(tag, "newKey2  "+newKey2);

					diseaseText.setText(newDiseaseInfo);
				}
				break;

			default:
				break;
		}
	}

	public void refreshData() {
		MyLog.e(tag, "onResume !TextUtils.isEmpty(pathImage)  "+!TextUtils.isEmpty(pathImage));
		if(!TextUtils.isEmpty(pathImage)){
			// Inserted at the front so the add placeholder stays last. Appended to the send list
			// so it is uploaded on save.
			diagnosisImgs.add(0,pathImage);
			diagnosisImgsSend.add(pathImage);
			diagnosisAdapter.notifyDataSetChanged();
			MyLog.e(tag, "diagnosisImgs: "+diagnosisImgs.toString());
			// Cleared so later resumes do not add the same photo again.
			pathImage=null;
		}

	}

	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Runs after onActivityResult, so a photo just picked or taken is shown here.
		refreshData();
		// Repeated on every resume so visits added on the visit screen appear on return.
		getVisits();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取病历详情
	 */
	public void getMedicalDetail() {
		String url = UrlConfig.getMedicalCaseDetailUrl;
		ProgressDialog
				.startProgressDialog(context, connectNet, true, url);
		MyLog.e(tag, "url  " + url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("case_id", String.valueOf(caseId));
		MyLog.e(tag, "case_id  " + caseId);
		// Result codes 0 and 1 route the reply to the handler's detail cases.
		connectNet.accessNetwork(1, url, params, handler, 0,
				1);
	}
	/**
	 * 解析病历详情
	 */
	public void getJsonData(JSONObject jsonObject){
		MyLog.e(tag, "getJsonData  ");
		try {
			JSONObject jsonObject1= jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  "+jsonObject1.toString());

			strName=jsonObject1.getString("case_name");
			sexFlag=jsonObject1.getInt("case_sex");
			age=jsonObject1.getString("case_age");
			strDiseaseInfo=jsonObject1.getString("case_info");
			// Seeded with the loaded text, so the disease only counts as changed after a new
			// choice.
			newDiseaseInfo=strDiseaseInfo;
			strTime=jsonObject1.getString("diagnose_date");
			images=jsonObject1.getString("doc_url");

			illness_id=jsonObject1.getString("illness_id");
			key1=jsonObject1.getString("key1");
			key2=jsonObject1.getString("key2");

			// An empty doc_url leaves both lists and the baseline empty, so with no photos added
			// compareList sees no change.
			if(!TextUtils.isEmpty(images))
				getNetImageUrl(diagnosisImgs,oldDiagnosisImgsUrl,diagnosisImgsSend,images);

		} catch (JSONException e) {
			e.printStackTrace();
			MyLog.e(tag, "JSONException  "+e.getMessage());
		}
	}

	/**
	 * 获取就诊记录: on every resume, as ElectronicMedicalDetailActivity does, so a visit added in
	 * CreateVisitRecActivity shows on return. Only the visits are read from the reply, so the photos
	 * and edits not yet saved stay as they are.
	 */
	public void getVisits() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("case_id", String.valueOf(caseId));
		// Same endpoint as the detail, but code 6 goes to the visits-only case. Code 7 has no case
		// in the handler, so a failure is ignored.
		connectNet.accessNetwork(1, UrlConfig.getMedicalCaseDetailUrl, params, handler, 6, 7);
	}

	public void getVisitData(JSONObject jsonObject) {
		// Cleared first so repeated resumes do not duplicate rows.
		docRecordModels.clear();
		try {
			JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				DocRecordModel model = new DocRecordModel();
				// A missing key throws and ends the loop, leaving only the visits parsed so far.
				model.setId(jsonObject2.getInt("visit_id"));
				model.setHos(jsonObject2.getString("visit_hospital"));
				model.setDept(jsonObject2.getString("visit_subject"));
				model.setTime(jsonObject2.getString("visit_time"));
				docRecordModels.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits the '#'-joined URLs and keeps, for each piece containing ".com", the part after it.
	 * Example: a piece whose host ends in ".com" followed by "/p/1.png" yields "/p/1.png". That
	 * part goes into both lists and into the buffer with a '#' after it. Pieces without ".com" are
	 * dropped.
	 */
	public void getNetImageUrl(List<String> imgUrls, StringBuilder imgUrlbuff,List<String> sendImages,  String urls){
		String[] url=urls.split("#");
		for (String string : url) {
			MyLog.e(tag, "index: "+string.indexOf(".com")+"  "+string.substring(string.indexOf(".com")+4));
			if(string.indexOf(".com")!=-1){
				String tempStr=string.substring(string.indexOf(".com")+4);
				MyLog.e(tag, "tempStr: "+tempStr);

				imgUrls.add(tempStr);
				sendImages.add(tempStr);
				imgUrlbuff.append(tempStr + "#");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_left_img:
				this.finish();
				break;
			case R.id.activity_free_question_addPerson: {//添加就诊记录
				Toast.makeText(context, "添加就诊记录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, CreateVisitRecActivity.class);
				// Visits are added on their own screen and keyed by this case id.
				intent.putExtra("caseId", caseId);
				startActivity(intent);
				break;
			}
			case R.id.activity_medical_detail_disease_info_layout: {
				Intent intent1 = new Intent(this, MedicalDiseaseSetActivity.class);
				// Request code 3 sends the chosen disease to onActivityResult's disease case.
				startActivityForResult(intent1, 3);
				break;
			}
			case R.id.common_right_btn://右边按钮
				if(!enable){
					// Entering edit mode resets both change flags, so only edits from this session
					// count.
					infoNeedUpdate = false;
					picNeedUpdate = false;
					enable = true;
					setViewEdit(enable);
					canEditStatus();
				}else{
					newName=nameEdit.getText().toString().trim();
					newAge=ageEdit.getText().toString().trim();
					newTime=timeText.getText().toString();

					// Empty name or age stops the save and keeps edit mode.
					if(TextUtils.isEmpty(newName)){
						Toast.makeText(context, "请输入姓名！", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(newAge)){
						Toast.makeText(context, "请输入年龄！", Toast.LENGTH_SHORT).show();
					}else{
						MyLog.e(tag, "!newName.equals(strName): "+!newName.equals(strName));
						MyLog.e(tag, "newSexFlag != sexFlag: "+(newSexFlag != sexFlag));
						MyLog.e(tag, "!newAge.equals(age): "+!newAge.equals(age+""));
						MyLog.e(tag, "!strDiseaseInfo.equals(newDiseaseInfo): "+!strDiseaseInfo.equals(newDiseaseInfo));
						MyLog.e(tag, "!strTime.equals(newTime): "+!strTime.equals(newTime));

						//有信息变化
						if (!newName.equals(strName) || newSexFlag != sexFlag ||
								(!newAge.equals(age+"")) || (!strDiseaseInfo.equals(newDiseaseInfo))
								|| (!strTime.equals(newTime))) {
							MyLog.e(tag, "进入判断 ");
							infoNeedUpdate = true;
						}
						MyLog.e(tag, "infoNeedUpdate "+infoNeedUpdate);

						//有照片变化
						compareList();
						// With no change, edit mode is left locally and no request is made.
						if (!infoNeedUpdate && !picNeedUpdate){
							infoNeedUpdate = false;
							picNeedUpdate = false;
							enable = false;
							setViewEdit(enable);
							cancelEditStatus();
							return;
						}

						ProgressDialog.startProgressDialog(context,
								connectNet, false, UrlConfig.updateMedicalCaseUrl);
						// Counted now, before uploads begin.
						diagnosisImgsUrl.setLength(0);
						// The send list holds the add placeholder only in the grid list, so every
						// entry here is a real image to account for.
						imgLength = diagnosisImgsSend.size();
						MyLog.e(tag, "imgLength: "+imgLength);
						// With no images, the update is posted at once with an empty doc_url.
						if (imgLength == 0)
							updateMedicalRecord();

						else {
							countImg=0;
							sendPicList2(diagnosisImgsSend,diagnosisImgsUrl,4,5);
						}
					}
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Joins the send list with '#' terminators, the same form as the loaded baseline. Equal
	 * strings mean the same images in the same order. Adding, deleting or reordering makes
	 * picNeedUpdate true.
	 */
	public void compareList(){
		sendDiagnosisImgsUrl.delete(0, sendDiagnosisImgsUrl.length());
		for (int i = 0; i < diagnosisImgsSend.size(); i++) {
			sendDiagnosisImgsUrl.append(diagnosisImgsSend.get(i)+ "#");
			MyLog.e(tag, "diagnosisImgsSend.get(i)  "+diagnosisImgsSend.get(i));
		}
		MyLog.e(tag, "sendDiagnosisImgsUrl:  "+sendDiagnosisImgsUrl);
		MyLog.e(tag, "oldDiagnosisImgsUrl:  "+oldDiagnosisImgsUrl);
		MyLog.e(tag, "oldDiagnosisImgsUrl.equals(sendDiagnosisImgsUrl):  "+oldDiagnosisImgsUrl.equals(sendDiagnosisImgsUrl));
		MyLog.e(tag, "oldDiagnosisImgsUrl.toString().equals(sendDiagnosisImgsUrl.toString()):  "
				+oldDiagnosisImgsUrl.toString().equals(sendDiagnosisImgsUrl.toString()));
		if (!oldDiagnosisImgsUrl.toString().equals(sendDiagnosisImgsUrl.toString()))
			picNeedUpdate = true;
		else
			picNeedUpdate = false;
		MyLog.e(tag, "相等  " + picNeedUpdate);

	}
	/**
	 * 变灰控件变白，添加添加图片
	 */
	public void canEditStatus() {
		// Adds the placeholder only if it is not already last, so repeated entry does not stack
		// placeholders.
		if (diagnosisImgs.size() == 0
				|| !diagnosisImgs.get(diagnosisImgs.size() - 1).equals(
				"add_picture.png")) {
			diagnosisImgs.add("add_picture.png");
		}

		diagnosisAdapter.setCanEnable(true);
		diagnosisAdapter.notifyDataSetChanged();
	}

	/**
	 * 白色控件变灰，去除添加图片
	 */
	public void cancelEditStatus() {
		// Needs more than one entry, so a list holding only the placeholder keeps it.
		if (diagnosisImgs.size() > 1
				&& diagnosisImgs.get(diagnosisImgs.size() - 1).equals(
				"add_picture.png")) {
			diagnosisImgs.remove(diagnosisImgs.size() - 1);
		}

		diagnosisAdapter.setCanEnable(false);
		diagnosisAdapter.notifyDataSetChanged();
	}

	/**
	 * 上传病历图片列表
	 */
	public void sendPicList(List<String> filePaths,StringBuilder imgsUrl,int sucessId,int failed) {
		MyLog.e(tag, "开始上传云");
		try {
			for (int i = 0; i < filePaths.size(); i++) {
				File file=new File(filePaths.get(i));
				MyLog.e(tag, "i： " + i);
				// A path that is not a local file is taken as already stored. It is copied into
				// the URL buffer and counted through message 10.
				if(!file.exists()){
					imgsUrl.append(filePaths.get(i)+ "#");
					Message message = handler.obtainMessage();
					message.what=10;
					handler.sendMessage(message);
					continue;
				}
				MyLog.e(tag, "文件名： " + filePaths.get(i));
				MyLog.e(tag, "文件是否存在： " + new File(filePaths.get(i)).exists());

				String saveKey =AppSavePath.getServerMedicalFile(context)+DateUtil.getLongCurrentTime()+ ".png";

				MyLog.e(tag, "云上文件名： " + saveKey);

				String policy = UpYunConfigSet.makePolicy(saveKey, UpYunConfigSet.EXPIRATION, "xh-01");
				String signature = UpYunConfigSet.signature(policy+ "&" + "YOUR_UPYUN_FORM_API_KEY");
				 Uploader.myUploadFile(context, policy, signature, filePaths.get(i), picName,handler, sucessId, failed);
			}
		} catch (UpYunException e) {
			e.printStackTrace();
		}
	}

	public void sendPicList2(List<String> filePaths,StringBuilder imgsUrl,int sucessId,int failed) {
		MyLog.e(tag, "开始上传云");
		try {
			for (int i = 0; i < filePaths.size(); i++) {
				File file=new File(filePaths.get(i));
				MyLog.e(tag, "i： " + i);
				// Entries that are not local files are stored paths from the server or from an
				// earlier upload. They are kept as they are and counted at once.
				if(!file.exists()){
					imgsUrl.append((filePaths.get(i)+ "#"));
					Message message = handler.obtainMessage();
					message.what=10;
					handler.sendMessage(message);
					continue;
				}
				MyLog.e(tag, "文件名： " + filePaths.get(i));
				MyLog.e(tag, "文件是否存在： " + new File(filePaths.get(i)).exists());

				// The server key is built from the current time in milliseconds and the loop
				// index, so two files started in the same millisecond get different keys.
				String saveKey =AppSavePath.getServerMedicalFile(context)+DateUtil.getLongCurrentTime()+ "_" + i + ".png";

				MyLog.e(tag, "云上文件名： " + saveKey);
				// The result arrives on the handler as sucessId (4) or failed (5), with the local
				// path in the "sourceFile" extra.
				Uploader.upLoadFile(filePaths.get(i), saveKey,handler, sucessId, failed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新电子病历
	 */
	public void updateMedicalRecord() {
		String url = UrlConfig.updateMedicalCaseUrl;
		ProgressDialog
				.startProgressDialog(context, connectNet, true, url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("case_name", newName);
		MyLog.e(tag, "name  " + newName);
		// Sends the value set by the radio listener, 1 or 0.
		params.put("case_sex", String.valueOf(newSexFlag));
		MyLog.e(tag, "sexFlag  " + newSexFlag);
		params.put("case_age", newAge);
		MyLog.e(tag, "age  " + newAge);

		params.put("case_id", String.valueOf(caseId));
		MyLog.e(tag, "caseId  " + caseId);

		// These are the current ids: loaded values, or the latest choice from the disease screen.
		params.put("illness_id", illness_id);
		MyLog.e(tag, "illness_id  " + illness_id);
		params.put("key1", key1);
		MyLog.e(tag, "key1  " + key1);
		params.put("key2", key2);
		MyLog.e(tag, "key2  " + key2);
		params.put("diagnose_date", newTime);
		MyLog.e(tag, "newTime  " + newTime);

		// '#'-terminated stored paths collected during this save. Results 2 and 3 go to the
		// handler's update cases.
		params.put("doc_url", diagnosisImgsUrl.toString());
		MyLog.e(tag, "doc_url  " + diagnosisImgsUrl.toString());

		connectNet.accessNetwork(1, url, params, handler, 2,
				3);
	}

	/**
	 * 选中指定位置的RadioButton
	 */
	public void checkRadioGroup(int position){
		// Selects by child position within the group, not by view id.
		RadioButton rb = (RadioButton)sexRadioGroup.getChildAt(position);
		rb.setChecked(true);
		MyLog.e(tag, "position  "+position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Checked only on a finger-down so the keyboard hides once per touch, before the touch
			// is dispatched normally.
			View v = getCurrentFocus();

			if (SoftInputUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent( ev );
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

}
