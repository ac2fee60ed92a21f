/*
 * Collects a new visit record (hospital, department, date and four groups of pictures) and posts
 * it once every queued picture has been uploaded. Each group keeps a display list ending in an add
 * placeholder, a send list of local paths still to upload, and a builder of uploaded URLs, while
 * flag records which grid last opened the picture menu. A picked or captured picture comes back
 * through onActivityResult into pathImage, and refreshData, run from onResume, files it into the
 * group chosen by flag. Saving checks the text fields, counts the queued paths and starts the
 * uploads; the shared handler counts each reply and calls sendNewVisit when the count reaches the
 * total, and that call's reply closes the screen.
 */
package com.hp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.AddNetWorkPictureAdapter;
import com.hp.adapter.AddPictureAdapter;
import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;
import com.hp.config.SharedPreferencesMgr;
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

public class CreateVisitRecActivity extends Activity implements OnClickListener{

	private String tag = "CreateVisitRecActivity";

	private View includeView,addPersonLayout,listLayout,addLayout,adviceLayout;
	private ImageView includeLeftImg;
	private TextView includeTitle;
	
	private EditText hosEdit,deptEdit;
	private TextView timeText;
	private Button saveBtn;
	private GridView diagnosisGridView,testGridView,ctGridView,otherGridView;
	/**
	 * Display lists bound to the four grids. setViewValue adds the add_picture.png placeholder
	 * first and refreshData inserts pictures at index 0, so the placeholder stays the last item.
	 */
	private List<String> diagnosisImgs,testImgs,ctImgs,otherImgs;
	/**
	 * Local paths queued for upload, one list per group. Upload replies remove a path once its URL
	 * is stored, so a second save does not upload that file again.
	 */
	private List<String> diagnosisImgsSend,testImgsSend,ctImgsSend,otherImgsSend;
	/**
	 * Every path added through refreshData; only handler case 2 reads it or removes from it.
	 */
	private List<String> allImgPaths;
	/**
	 * Uploaded URLs per group, each followed by "#". Two uploads give "u1#u2#", and sendNewVisit
	 * sends the string exactly as built.
	 */
	private StringBuilder diagnosisImgsUrl,testImgsUrl,ctImgsUrl,otherImgsUrl;
	private AddPictureAdapter diagnosisAdapter,testAdapter,ctAdapter,otherAdapter;
	
	/**
	 * Group index: 0 diagnosis report, 1 lab test, 2 CT or ultrasound, 3 other. The tapped grid
	 * sets it and refreshData reads it; it stays -1 until a grid is tapped.
	 */
	private int flag = -1;
	private PictureProcess pictureProcess;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Folder for camera photos, set in onCreate; a captured photo is looked up at sdPath +
	 * picName.
	 */
	private static String sdPath = null;
	/**
	 * pathImage carries a chosen file from onActivityResult to refreshData, which clears it.
	 * picName is the camera file name and is kept across recreation through the saved state.
	 */
	private String pathImage,picName = null;
	
	private String hos,dept,time;
	private LinearLayout mainView;
	private String userId;
	private ConnectNet connectNet;
	private int caseId;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_visit_record);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		
		// picName is restored before anything else, so a camera result that arrives after the
		// activity was recreated can still form its file path.
		if(savedInstanceState != null){
			picName = savedInstanceState.getString("picName");
			MyLog.e(tag, "savedInstanceState != null 恢复状态");
			MyLog.e(tag, "savedInstanceState picName  "+picName);
		}
		
		context = this;
		sdPath = AppSavePath.getMedicalSavePath(context);
		pictureProcess = new PictureProcess(context);
		// caseId is 0 when the caller passes no extra, and it is sent as case_id.
		caseId = getIntent().getIntExtra("caseId", 0);
		
		// All lists and builders must exist before initView, because setViewValue adds
		// placeholders to them and binds adapters to them.
		allImgPaths = new ArrayList<String>();
		diagnosisImgs = new ArrayList<String>();
		diagnosisImgsSend = new ArrayList<String>();
		diagnosisImgsUrl = new StringBuilder();
		testImgs = new ArrayList<String>();
		testImgsSend = new ArrayList<String>();
		testImgsUrl = new StringBuilder();
		ctImgs = new ArrayList<String>();
		ctImgsSend = new ArrayList<String>();
		ctImgsUrl = new StringBuilder();
		otherImgs = new ArrayList<String>();
		otherImgsSend = new ArrayList<String>();
		otherImgsUrl = new StringBuilder();
		
		initView();
	}
	
	public void initView(){
		includeView = findViewById(R.id.activity_create_visit_record_common_back);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("新建就诊记录");
		includeLeftImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeLeftImg.setImageResource(R.drawable.back);
		includeLeftImg.setOnClickListener(this);
		
		hosEdit = (EditText) findViewById(R.id.activity_create_visit_record_hos);
		deptEdit = (EditText) findViewById(R.id.activity_create_visit_record_dept);
		timeText = (TextView) findViewById(R.id.activity_create_visit_record_time);
		timeText.setHint("例："+DateUtil.getCurrentDate());
		timeText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new DatePickerDialog(context, new OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. Parts are not zero-padded, so
						// day 6 of the first month shows as year-1-6.
						timeText.setText(""+year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
					}
				}, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay()).show();
			}
		});
		
		saveBtn = (Button) findViewById(R.id.activity_create_visit_record_save);
		saveBtn.setOnClickListener(this);
		
		diagnosisGridView = (GridView) findViewById(R.id.activity_create_visit_record_diagnosisGridView);
		diagnosisGridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// flag tells refreshData which group the next chosen picture joins. count becomes
				// the index of the last item, which is the add placeholder. The other three grids
				// repeat this with flag 1, 2 and 3.
				flag = 0;
				int count = parent.getCount();
				count = count - 1;
				String tag = parent.getAdapter().getItem(position).toString();
				ImageView iv = (ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				gridViewProcess(iv,count,position,tag);
			}
		});
		
		testGridView = (GridView) findViewById(R.id.activity_create_visit_record_testGridView);
		testGridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				flag = 1;
				int count = parent.getCount();
				count = count - 1;
				String tag = parent.getAdapter().getItem(position).toString();
				ImageView iv = (ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				gridViewProcess(iv,count,position,tag);
			}
		});
		
		ctGridView = (GridView) findViewById(R.id.activity_create_visit_record_ctGridView);
		ctGridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				flag = 2;
				int count = parent.getCount();
				count = count - 1;
				String tag = parent.getAdapter().getItem(position).toString();
				ImageView iv = (ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				gridViewProcess(iv,count,position,tag);
			}
		});
		
		otherGridView = (GridView) findViewById(R.id.activity_create_visit_record_otherGridView);
		otherGridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				flag = 3;
				int count = parent.getCount();
				count = count - 1;
				String tag = parent.getAdapter().getItem(position).toString();
				ImageView iv = (ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				gridViewProcess(iv,count,position,tag);
			}
		});
		
		setViewValue();
	}
	
	public void setViewValue(){
		diagnosisImgs.add("add_picture.png");
		testImgs.add("add_picture.png");
		ctImgs.add("add_picture.png");
		otherImgs.add("add_picture.png");
		
		setListAdapter();
	}
	
	public void setListAdapter(){
		diagnosisAdapter = new AddPictureAdapter(getApplicationContext(), diagnosisImgs);
		// The index passed with the handler is the what code imageDeleteHandler uses to pick a
		// group, in the same 0 to 3 order as flag.
		diagnosisAdapter.setHandler(imageDeleteHandler,0);
		diagnosisGridView.setAdapter(diagnosisAdapter);
		
		testAdapter = new AddPictureAdapter(getApplicationContext(), testImgs);
		testAdapter.setHandler(imageDeleteHandler,1);
		testGridView.setAdapter(testAdapter);
		
		ctAdapter = new AddPictureAdapter(getApplicationContext(), ctImgs);
		ctAdapter.setHandler(imageDeleteHandler,2);
		ctGridView.setAdapter(ctAdapter);
		
		otherAdapter = new AddPictureAdapter(getApplicationContext(), otherImgs);
		otherAdapter.setHandler(imageDeleteHandler,3);
		otherGridView.setAdapter(otherAdapter);
	}
	
	public void sendPicList(List<String> filePaths,int sucessId,int failed){
		// This condition is true only for an empty list, which starts no upload.
		if(filePaths.size() == 0 && filePaths.size() != 1) {
		} else {
			MyLog.e(tag, "filePaths: "+filePaths.toString());
			MyLog.e(tag, "开始上传云");
			try {
				for (int i = 0; i < filePaths.size(); i++) {
					MyLog.e(tag, "文件是否存在： "+new File(filePaths.get(i)).exists());
					// The key holds the group's success id and the file's index. For example, the
					// third file of the test group ends in _5_2.png, which keeps files from the
					// same batch apart.
					String SAVE_KEY = AppSavePath.getServerMedicalFile(context)+DateUtil.getLongCurrentTime()+"_"+sucessId+"_"+i+".png";
					MyLog.e(tag, "云上文件名： "+SAVE_KEY);
					String policy = UpYunConfigSet.makePolicy(SAVE_KEY, UpYunConfigSet.EXPIRATION, "xh-01");
					String signature = UpYunConfigSet.signature(policy + "&"+ "YOUR_UPYUN_FORM_API_SECRET");
					
					// sucessId is the handler what for a successful reply and failed is the what
					// for a failed one, so the reply finds its group through the message code.
					Uploader.myUploadFile(context, policy, signature,filePaths.get(i), picName, handler, sucessId,failed);
				}
			} catch (UpYunException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the visit using the hos, dept and time captured at save time and the four URL strings.
	 * The 0 and 1 passed to accessNetwork match handler cases 0 and 1.
	 */
	public void sendNewVisit() {
		String url = UrlConfig.createVisitRecordUrl;
		Map<String, String> params = new HashMap<String, String>();
		// The user id is read from shared preferences on each send, falling back to the default
		// id.
		userId = (String) SharedPreferencesMgr.getSharedPreferences(context,UserInfor.USER_ID,1,UserInfor.DEFAULT_USER_ID);
		params.put("user_id", userId);
		MyLog.e(tag, "userId  "+userId);
		params.put("case_id", String.valueOf(caseId));
		MyLog.e(tag, "caseId  "+caseId);
		params.put("visit_hospital", hos);
		MyLog.e(tag, "hos  "+hos);
		params.put("visit_subject", dept);
		MyLog.e(tag, "dept  "+dept);
		params.put("visit_time", time);
		MyLog.e(tag, "time  "+time);
		params.put("visit_report", diagnosisImgsUrl.toString());
		MyLog.e(tag, "diagnosisImgsUrl  "+diagnosisImgsUrl.toString());
		params.put("visit_tests", testImgsUrl.toString());
		MyLog.e(tag, "testImgsUrl  "+testImgsUrl.toString());
		params.put("visit_ct", ctImgsUrl.toString());
		MyLog.e(tag, "ctImgsUrl  "+ctImgsUrl.toString());
		params.put("visit_other", otherImgsUrl.toString());
		MyLog.e(tag, "otherImgsUrl  "+otherImgsUrl.toString());
	
		connectNet = new ConnectNet(context);
		connectNet.accessNetwork(1, url, params, handler, 0,1);
	}
	
	public void gridViewProcess(ImageView v,int count,int position,String tag){
		MyLog.e(this.tag, "count  "+count);
		// count is the placeholder's index. Tapping the placeholder opens the add menu, and
		// tapping any other item shows that item's path enlarged.
		if(position == count){
			// When the placeholder is at index 11 the grid already holds 11 pictures, and no menu
			// opens.
			if(position == 11){
				Toast.makeText(this, "图片数12张已满", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "添加图片", Toast.LENGTH_SHORT).show();
				menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.activity_create_visit_record_mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}else {
			MyLog.e(this.tag, "path  "+tag);
			pictureProcess.showBigImage(v, "", tag);
		}
	}
	
	//为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
			// A new picName is made for every menu choice, gallery included. This is the name
			// onSaveInstanceState keeps for the camera result.
			picName = DateUtil.getLongCurrentTime()+UserInfor.PIC_FORMAT;
			switch (v.getId()) {
			case R.id.handler_get_pic:
				Toast.makeText(context, "相册里面取照片", Toast.LENGTH_SHORT).show();
				pictureProcess.takePicture();
				break;
			case R.id.handler_take_pic:
				Toast.makeText(context, "拍照", Toast.LENGTH_SHORT).show();
				pictureProcess.takePhoto(sdPath,picName);
				break;
				
			default:
				break;
			}
			
		}
	};
	
	// 删除图片回调，what 对应图片栏：0 诊断报告，1 化验单，2 CT、B超，3 其他资料
	private Handler imageDeleteHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Adapters report a removal with what set to their group index and the path in the
			// data bundle. The path leaves the display list and the send list, but a URL already
			// uploaded for it stays in the builder and allImgPaths is left as it was.
			String path;
			String imageName;
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "删除诊断报告图片");
				path = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path："+path);
				// imageName keeps the path up to three characters past its last dot; for example
				// "/p/x.jpeg" gives "/p/x.jpe". It is only logged.
				imageName = path.substring(0, path.lastIndexOf(".")+4);
				MyLog.e(tag, "需要删除的图片name："+imageName);
				MyLog.e(tag, "diagnosisImgs："+diagnosisImgs.toString());
				MyLog.e(tag, "diagnosisImgs.contains(imageName)："+diagnosisImgs.contains(imageName));
				diagnosisImgs.remove(path);
				diagnosisImgsSend.remove(path);
				break;
			case 1:
				MyLog.e(tag, "删除化验单图片");
				path = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path："+path);
				imageName = path.substring(0, path.lastIndexOf(".")+4);
				MyLog.e(tag, "需要删除的图片name："+imageName);
				MyLog.e(tag, "testImgs："+testImgs.toString());
				MyLog.e(tag, "testImgs.contains(imageName)："+testImgs.contains(imageName));
				testImgs.remove(path);
				testImgsSend.remove(path);
				break;
			case 2:
				MyLog.e(tag, "删除CT、B超图片");
				path = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path："+path);
				imageName = path.substring(0, path.lastIndexOf(".")+4);
				MyLog.e(tag, "需要删除的图片name："+imageName);
				MyLog.e(tag, "ctImgs："+ctImgs.toString());
				MyLog.e(tag, "ctImgs.contains(imageName)："+ctImgs.contains(imageName));
				ctImgs.remove(path);
				ctImgsSend.remove(path);
				break;
			case 3:
				MyLog.e(tag, "删除其他资料图片");
				path = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path："+path);
				imageName = path.substring(0, path.lastIndexOf(".")+4);
				MyLog.e(tag, "需要删除的图片name："+imageName);
				MyLog.e(tag, "otherImgs："+otherImgs.toString());
				MyLog.e(tag, "otherImgs.contains(imageName)："+otherImgs.contains(imageName));
				otherImgs.remove(path);
				otherImgsSend.remove(path);
				break;
			default:
				break;
			}
		}
		
	};
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// One handler serves both the visit post and every upload. Cases 0 and 1 are the
			// post's replies, and cases 2 to 8 drive the upload count.
			switch (msg.what) {
							case 0:
								// A non-null reply ends the flow: the dialog stops and the screen
								// finishes.
								if (msg.obj != null) {
									ProgressDialog.stopProgressDialog();
									JSONObject response = (JSONObject) msg.obj;
									MyLog.e(tag, "response  "+response.toString());
									Toast.makeText(context, "服务器病历上传成功", Toast.LENGTH_SHORT).show();
									MyLog.e(tag, "服务器病历上传成功");
									finish();
								}
								
								break;
							case 1:
								ProgressDialog.stopProgressDialog();
								break;
							case 2:
								// For a 200 reply, the URL is filed by whichever send list holds
								// the source file, but only while allImgPaths still holds that
								// file. Every 200 reply counts toward imgLength.
								if (msg.obj != null) {
									try {
									JSONObject response = (JSONObject) msg.obj;
									MyLog.e(tag, "response  "+response.toString());
									MyLog.e(tag, "response code  "+response.getInt("code"));
									int code = response.getInt("code");
									MyLog.e(tag, "response code  "+code);
									if (response.getInt("code") == 200) {
										MyLog.e(tag, "response url  "+response.getString("url"));
										MyLog.e(tag, "response sourceFile  "+msg.getData().get("sourceFile"));
										if(allImgPaths.contains(msg.getData().get("sourceFile"))){
											allImgPaths.remove(msg.getData().get("sourceFile"));
											if(diagnosisImgsSend.contains(msg.getData().get("sourceFile"))){
												diagnosisImgsUrl.append(response.getString("url")+"#");
												MyLog.e(tag, "response sourceFile  诊断报告图片");
											}else if(testImgsSend.contains(msg.getData().get("sourceFile"))){
												testImgsUrl.append(response.getString("url")+"#");
												MyLog.e(tag, "response sourceFile  化验单图片");
											}else if(ctImgsSend.contains(msg.getData().get("sourceFile"))){
												ctImgsUrl.append(response.getString("url")+"#");
												MyLog.e(tag, "response sourceFile  CT、B超图片");
											}else if(otherImgsSend.contains(msg.getData().get("sourceFile"))){
												otherImgsUrl.append(response.getString("url")+"#");
												MyLog.e(tag, "response sourceFile  其他资料图片");
											}
										}
										countImg++;
										MyLog.e(tag, "response countImg  "+countImg);
										MyLog.e(tag, "response imgLength  "+imgLength);
										if(countImg == imgLength){
											sendNewVisit();
										}
									}else {
										MyLog.e(tag, "response code != 200  图片上传失败");
										Toast.makeText(context, "图片上传失败，中断上传", Toast.LENGTH_SHORT).show();
										ProgressDialog.stopProgressDialog();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
								
								break;
							case 3:
								// A failed upload still counts. If it is the last reply, the
								// dialog stops and nothing is posted. If a later success reaches
								// imgLength through case 8, the visit is sent without this
								// picture.
								countImg++;
								String sourceFile = msg.getData().getString("sourceFile");
								Toast.makeText(context, "图片 "+sourceFile+" 上传失败", Toast.LENGTH_SHORT).show();
								if(countImg == imgLength){
									MyLog.e(tag, "response code != 200  图片上传失败");
									Toast.makeText(context, "图片上传失败，中断上传", Toast.LENGTH_SHORT).show();
									ProgressDialog.stopProgressDialog();
								}
								break;
							case 4:
								// Diagnosis upload reply: on code 200 the path leaves the send
								// list and its URL is appended.
								if (msg.obj != null) {
									try {
										JSONObject response = (JSONObject) msg.obj;
										MyLog.e(tag, "response  "+response.toString());
										MyLog.e(tag, "response code  "+response.getInt("code"));
										int code = response.getInt("code");
										if(code == 200){
											MyLog.e(tag, "response url  "+response.getString("url"));
											MyLog.e(tag, "response sourceFile  "+msg.getData().get("sourceFile"));
											diagnosisImgsSend.remove(msg.getData().get("sourceFile"));
											diagnosisImgsUrl.append(response.getString("url")+"#");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Message 8 is posted for every non-null reply, 200 or not, so
									// all four groups feed one counter and each reply is counted
									// once.
									Message message = handler.obtainMessage();
									message.what = 8;
									handler.sendMessage(message);
								}
								break;
							case 5:
								// Same as case 4 for the lab test group.
								if (msg.obj != null) {
									try {
										JSONObject response = (JSONObject) msg.obj;
										MyLog.e(tag, "response  "+response.toString());
										MyLog.e(tag, "response code  "+response.getInt("code"));
										int code = response.getInt("code");
										if(code == 200){
											MyLog.e(tag, "response url  "+response.getString("url"));
											MyLog.e(tag, "response sourceFile  "+msg.getData().get("sourceFile"));
											testImgsSend.remove(msg.getData().get("sourceFile"));
											testImgsUrl.append(response.getString("url")+"#");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message message = handler.obtainMessage();
									message.what = 8;
									handler.sendMessage(message);
								}
								break;
							case 6:
								// Same as case 4 for the CT and ultrasound group.
								if (msg.obj != null) {
									try {
										JSONObject response = (JSONObject) msg.obj;
										MyLog.e(tag, "response  "+response.toString());
										MyLog.e(tag, "response code  "+response.getInt("code"));
										int code = response.getInt("code");
										if(code == 200){
											MyLog.e(tag, "response url  "+response.getString("url"));
											MyLog.e(tag, "response sourceFile  "+msg.getData().get("sourceFile"));
											ctImgsSend.remove(msg.getData().get("sourceFile"));
											ctImgsUrl.append(response.getString("url")+"#");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message message = handler.obtainMessage();
									message.what = 8;
									handler.sendMessage(message);
								}
								break;
							case 7:
								// Same as case 4 for the other group.
								if (msg.obj != null) {
									try {
										JSONObject response = (JSONObject) msg.obj;
										MyLog.e(tag, "response  "+response.toString());
										MyLog.e(tag, "response code  "+response.getInt("code"));
										int code = response.getInt("code");
										if(code == 200){
											MyLog.e(tag, "response url  "+response.getString("url"));
											MyLog.e(tag, "response sourceFile  "+msg.getData().get("sourceFile"));
											otherImgsSend.remove(msg.getData().get("sourceFile"));
											otherImgsUrl.append(response.getString("url")+"#");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Message message = handler.obtainMessage();
									message.what = 8;
									handler.sendMessage(message);
								}
								break;
							case 8:
								// With imgLength 3, the third counted reply makes countImg 3 and
								// posts the visit.
								countImg++;
								MyLog.e(tag, "response countImg  "+countImg);
								MyLog.e(tag, "response imgLength  "+imgLength);
								if(countImg == imgLength){
									sendNewVisit();
								}
								break;
							default:
								break;
			}
		}
		
	};
	
	/**
	 * countImg counts upload replies for the current save, and imgLength is the number of paths
	 * queued when save was tapped. Both are set again on each save.
	 */
	private int countImg,imgLength;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
					case R.id.common_left_img:
							finish();
							break;
						case R.id.activity_create_visit_record_save:
							// The fields are captured here, and sendNewVisit sends these values
							// rather than reading the views again.
							hos = hosEdit.getText().toString().trim();
							dept = deptEdit.getText().toString().trim();
							time = timeText.getText().toString().trim();
							if(!TextUtils.isEmpty(hos) && !TextUtils.isEmpty(dept) && !TextUtils.isEmpty(time)){
								ProgressDialog.startProgressDialog(context, connectNet, true, tag);
								// imgLength is fixed before any upload starts. For example, 2
								// diagnosis paths and 1 CT path give 3; with no paths the visit is
								// posted at once.
								imgLength = diagnosisImgsSend.size() + testImgsSend.size() + ctImgsSend.size() + otherImgsSend.size();
								countImg = 0;
								if(imgLength == 0){
									sendNewVisit();
									return;
								}else {
									// Success whats 4 to 7 select the group in handler, and all
									// groups share failure what 3.
									sendPicList(diagnosisImgsSend,4,3);
									sendPicList(testImgsSend,5,3);
									sendPicList(ctImgsSend,6,3);
									sendPicList(otherImgsSend,7,3);
								}
							}else {
								// Only the first empty field is reported, checked in the order
								// hospital, department, date.
								if(TextUtils.isEmpty(hos)){
									Toast.makeText(context, getString(R.string.input_hos), Toast.LENGTH_SHORT).show();
								}else if (TextUtils.isEmpty(dept)) {
									Toast.makeText(context, getString(R.string.input_dept), Toast.LENGTH_SHORT).show();
								}else if (TextUtils.isEmpty(time)) {
									Toast.makeText(context, getString(R.string.input_time), Toast.LENGTH_SHORT).show();
								}
							}
							break;
						default:
							break;
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only stores the chosen file in pathImage. onResume, which runs after this on return,
		// files the file into a group.
		switch (requestCode) {
				case 1:// 相册选择图片
					if (resultCode == RESULT_OK) {
						Uri uri = data.getData();
						// A Uri with an empty authority is skipped, and pathImage stays unset.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							// 查询选择图片
							Cursor cursor = getContentResolver().query(uri,new String[] { MediaStore.Images.Media.DATA },null, null, null);
							// 返回 没找到选择图片
							if (null == cursor) {
								return;
							}
							// 光标移动至开头 获取图片路径
							cursor.moveToFirst();
							// The DATA column of the first row gives the picked image's file path.
							pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						}
					}
					break;
				case 2:// 拍照结果
					if (resultCode == RESULT_OK) {
						MyLog.e(tag, "前面的picName  "+picName);
						// If picName was neither set by the menu nor restored, a new name is built
						// so a path can still be formed.
						if(picName == null) {
							picName = DateUtil.getStringCurrentTime()+UserInfor.PIC_FORMAT;
							MyLog.e(tag, "重新设置的picName  "+picName);
						}
						File temp = new File(sdPath+picName);
						if(temp.exists()) {
							MyLog.e(tag, "temp 存在");
						} else {
							MyLog.e(tag, "temp 不存在");
						}
						// pathImage is set whether or not the file exists.
						pathImage = temp.getPath();
						MyLog.e(tag, "mImgs: "+diagnosisImgs.toString());
					}
					break;
				default:
					break;
			}
	}
	
	/**
	 * 显示删除图片对话框
	 * @param position
	 * @param mImgs
	 * @param adapter
	 */
	protected void dialog(final int position, final List<String> mImgs,final AddNetWorkPictureAdapter adapter) { 
		// Asks before removing the item at position from mImgs. Only the confirm button removes it
		// and refreshes the adapter; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage("确认移除已添加图片吗？"); 
		builder.setTitle("提示"); 
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
				mImgs.remove(position);
				adapter.notifyDataSetChanged();
			} 
		}); 
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			} 
		}); 
		builder.create().show(); 
	} 
	
	public void refreshData(){
		MyLog.e(tag, "onResume !TextUtils.isEmpty(pathImage)  "+!TextUtils.isEmpty(pathImage));
		// Inserts at index 0 so the placeholder stays last, and queues the path for upload. With
		// flag -1 the path goes only into allImgPaths.
		if(!TextUtils.isEmpty(pathImage)){
			allImgPaths.add(pathImage);
			if(flag == 0){
				diagnosisImgs.add(0,pathImage);
				diagnosisImgsSend.add(pathImage);
				diagnosisAdapter.notifyDataSetChanged();
				MyLog.e(tag, "mImgs: "+diagnosisImgs.toString());
			}else if (flag == 1) {
				testImgs.add(0,pathImage);
				testImgsSend.add(pathImage);
				testAdapter.notifyDataSetChanged();
				MyLog.e(tag, "mImgs: "+testImgs.toString());
			}else if (flag == 2) {
				ctImgs.add(0,pathImage);
				ctImgsSend.add(pathImage);
				ctAdapter.notifyDataSetChanged();
				MyLog.e(tag, "mImgs: "+ctImgs.toString());
			}else if (flag == 3) {
				otherImgs.add(0,pathImage);
				otherImgsSend.add(pathImage);
				otherAdapter.notifyDataSetChanged();
				MyLog.e(tag, "mImgs: "+otherImgs.toString());
			}
			// Clearing pathImage keeps a later onResume from adding the same picture twice.
			pathImage = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： "+tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this); 
		MyLog.e(tag, "onResume pathImage  "+pathImage);
		// refreshData runs here because onActivityResult is delivered before onResume when the
		// picker or camera returns.
		refreshData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： "+tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only picName is saved. After recreation, flag is -1 again, pathImage is empty and the
		// lists hold just their placeholders.
		outState.putString("picName", picName);
		MyLog.e(tag, "onSaveInstanceState 保存状态");
		MyLog.e(tag, "savedInstanceState picName  "+picName);
	}
	
	/* 
	 * 触摸非editText区域隐藏软键盘
	 */    
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {    
	    // On a press, the keyboard is hidden when SoftInputUtil judges the touch to be outside the
	    // focused view, and the event is then dispatched normally.
	    if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {    
	        View v = getCurrentFocus();    
	        if (SoftInputUtil.isShouldHideInput(v, ev)) {    
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
	            if(imm == null){
	                 imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	             } 
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	        }    
	        return super.dispatchTouchEvent(ev);
	    }    
	    // 必不可少，否则所有的组件都不会有TouchEvent了    
	    if (getWindow().superDispatchTouchEvent(ev)) {    
	        return true;    
	    }    
	    return onTouchEvent(ev);    
	} 
}
