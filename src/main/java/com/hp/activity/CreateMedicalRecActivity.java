/*
 * Screen for creating an electronic medical record. It collects patient and visit fields and lets
 * the user attach photos in four categories (diagnosis, test, CT/ultrasound, other) from the
 * camera or the gallery. It uploads those photos to UpYun and then posts the record with the
 * returned image URLs. Each category has a display list ending in an add tile, a pending-upload
 * list and a URL builder. A grid tap sets flag, the camera or gallery result sets pathImage, and
 * onResume moves that path into the chosen category. On save the pending lists are rebuilt and
 * upload results come back through handler; when countImg reaches imgLength the record is posted,
 * and the server's case id is returned to the caller.
 */
package com.hp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.hp.SunshineDoctor.R;
import com.hp.adapter.AddNetWorkPictureAdapter;
import com.hp.adapter.AddPictureAdapter;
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

/**
 * Also serves as the click listener for the back icon and the save button, which onClick tells
 * apart by view id.
 */
public class CreateMedicalRecActivity extends Activity implements OnClickListener{
	
	private String tag = "CreateMedicalRecActivity";
	
	/**
	 * Static default folder for captured photos; onCreate replaces it with
	 * AppSavePath.getMedicalSavePath, and the camera branch of onActivityResult looks for the
	 * photo here.
	 */
	private static String sdPath = "/sdcard/image";
	
	private String userId;
	private Context context;
	private RequestQueue queue;
	private ConnectNet connectNet;
	private PictureProcess pictureProcess;
	/**
	 * File name for the next camera shot: a millisecond timestamp plus UserInfor.PIC_FORMAT. It is
	 * set when a popup button is tapped, saved in onSaveInstanceState and restored in onCreate, so
	 * the camera result can still find the file if the activity was recreated meanwhile.
	 */
	private String picName;
	private GridView diagnosisGridView, testGridView, ctGridView, otherGridView;
	private View includeView;
	
	private View addLayout, adviceLayout, addPersonLayout, listLayout;
	private TextView includeTitle, timeText, sexView;
	private ImageView includeLeftImg, diagnosisImg, testImg, ctImg, otherImg;
	private EditText callEdit, nameEdit, ageEdit, hosEdit, deptEdit;
	private RadioGroup sexRadioGroup;
	private Button saveBtn;
	
	/**
	 * Display list for the diagnosis grid. New paths are inserted at index 0, so the
	 * add_picture.png tile seeded in setAdapter always stays last; gridViewProcess and
	 * resetPending both rely on that.
	 */
	private List<String> diagnosisImgs;
	/**
	 * Diagnosis paths still waiting for upload. The list is rebuilt on save, and a path is removed
	 * when its upload succeeds, so case 8 of handler can tell whether every upload went through.
	 */
	private List<String> diagnosisImgsSend;
	private List<String> testImgs;
	private List<String> testImgsSend;
	private List<String> ctImgs;
	private List<String> ctImgsSend;
	private List<String> otherImgs;
	private List<String> otherImgsSend;
	/**
	 * Every path ever added by refreshData. Case 2 of handler files a URL into a category only
	 * while the source file is still listed here, and removes it so the same file is not filed
	 * twice.
	 */
	private List<String> allImgPaths;
	
	private String call, name, age, hos, dept, time, sex;
	/**
	 * 1 when the man button is checked, otherwise 0; sendNewMedical sends it as case_sex.
	 */
	private int sexFlag = 1;
	
	private Bitmap bmp;
	/**
	 * Path of the photo just taken or picked; set in onActivityResult and consumed and cleared by
	 * refreshData on the following onResume.
	 */
	private String pathImage;
	/**
	 * Category of the grid last tapped: 0 diagnosis, 1 test, 2 CT, 3 other, and -1 until any grid
	 * is tapped. These match the what codes each adapter's delete handler was given.
	 */
	private int flag = -1;
	
	//用来保存图片的地址
	private ArrayList<HashMap<String, Object>> imageItem;
	private SimpleAdapter simpleAdapter;//适配器
	
	private AddPictureAdapter diagnosisAdapter;
	private AddPictureAdapter testAdapter;
	private AddPictureAdapter ctAdapter;
	private AddPictureAdapter otherAdapter;
	
	/**
	 * Uploaded image URLs per category, each followed by '#'; two diagnosis uploads give "u1#u2#".
	 * They are sent as the visit_* fields.
	 */
	private StringBuilder diagnosisImgsUrl;
	private StringBuilder testImgsUrl;
	private StringBuilder ctImgsUrl;
	private StringBuilder otherImgsUrl;
	/**
	 * imgLength is the number of images queued by the current save and countImg the number of
	 * upload results received so far; the record is posted when they become equal.
	 */
	private int countImg, imgLength;
	
	//弹出的更多选择框
	private SelectPicPopupWindow menuWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_medical_record);
		allImgPaths = new ArrayList<String>();   //用来存放所有图片地址
		// Pan mode keeps the focused field visible by shifting the window instead of resizing the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// The activity may be destroyed while the camera app is in front; restoring picName lets
		// the camera branch of onActivityResult rebuild the photo's path.
		if(savedInstanceState != null) {
			//恢复内存之前的状态
			picName = savedInstanceState.getString("picName");  
			MyLog.e(tag, "savedInstanceState != null 恢复状态");
			MyLog.e(tag, "savedInstanceState picName  " + picName);
		}
		
		context = this;
		// Must be set before any photo is taken, since takePhoto and the camera result both use
		// sdPath.
		sdPath = AppSavePath.getMedicalSavePath(context);
		pictureProcess = new PictureProcess(context);

		initView();
	}
	
	/**
	 * Binds views and listeners and builds the four photo grids. The grid listeners only set flag
	 * and pass the tapped cell to gridViewProcess.
	 */
	public void initView() {
		
		//include
		includeView = (View) findViewById(R.id.activity_create_medical_record_common_back);
		includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitle.setText("新建电子病历");
		includeLeftImg = (ImageView) includeView.findViewById(R.id.common_left_img);
		includeLeftImg.setImageResource(R.drawable.back);
		includeLeftImg.setOnClickListener(this);
		
		//基本信息
		callEdit = (EditText) findViewById(R.id.activity_create_medical_record_call);
		nameEdit = (EditText) findViewById(R.id.activity_create_medical_record_name);
		ageEdit = (EditText) findViewById(R.id.activity_create_medical_record_age);
		hosEdit = (EditText) findViewById(R.id.activity_create_medical_record_hos);
		deptEdit = (EditText) findViewById(R.id.activity_create_medical_record_dept);
		timeText = (TextView) findViewById(R.id.activity_create_medical_record_time);
		// The hint shows the current date only as a format example; only text the user sets
		// through the picker passes the empty check on save.
		timeText.setHint("例：" + DateUtil.getCurrentDate());
		timeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//出现的日期选择dialog
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months count from 0, so monthOfYear 2 with dayOfMonth 5 is
						// written as year-3-5, with no zero padding.
						timeText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, DateUtil.getDate().getYear(), DateUtil.getDate().getMonth(), DateUtil.getDate().getDay()).show();
			}
		});

		//男女性别
		sexView = (TextView) findViewById(R.id.activity_create_care_people_sexView);
		sexRadioGroup = (RadioGroup) findViewById(R.id.activity_create_medical_record_radioGroup_sex);
		// Reads the button the layout starts with, so sexFlag and sex match the initial state
		// before the user touches the group.
		RadioButton rb = (RadioButton) findViewById(sexRadioGroup.getCheckedRadioButtonId());
		if(R.id.activity_create_medical_record_man == rb.getId())
			sexFlag = 1;
		else
			sexFlag = 0;
		MyLog.e(tag, "sexFlag:  " + sexFlag);
		
		// sex holds the button text and is one of the seven fields required on save.
		sex = rb.getText().toString();
		sexView.setText(sex);
		
		sexRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				if(R.id.activity_create_medical_record_man == checkedId)
					sexFlag = 1;
				else
					sexFlag = 0;
				
				MyLog.e(tag, "sexFlag:  " + sexFlag);

				sex = rb.getText().toString();
				Toast.makeText(context, "你选择的是: " + sex, Toast.LENGTH_SHORT).show();
				sexView.setText(sex);
			}
		});
		
		saveBtn = (Button) findViewById(R.id.activity_create_medical_record_save);
		saveBtn.setOnClickListener(this);
		
		diagnosisGridView = (GridView) findViewById(R.id.activity_create_medical_record_diagnosisGridView);
		setAdapter(R.id.activity_create_medical_record_diagnosisGridView);
		diagnosisGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long arg3) {
				
				// flag must be set before gridViewProcess opens the popup, because refreshData
				// later uses it to choose which list receives the new photo.
				flag = 0;
				// Index of the last cell, which is always the add tile; a grid with two photos has
				// three cells, giving count 2.
				int count = parent.getCount() - 1;
				String path = ((Adapter) parent.getAdapter()).getItem(position).toString();
				ImageView imageView = (ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				
				gridViewProcess(imageView, count, position, path);
			}
		});
		
		testGridView = (GridView) findViewById(R.id.activity_create_medical_record_testGridView);
		setAdapter(R.id.activity_create_medical_record_testGridView);
		testGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long arg3) {

				flag = 1;
				int count = parent.getCount() - 1;
				String path = ((Adapter) parent.getAdapter()).getItem(position).toString();
				ImageView imageView = (ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				
				gridViewProcess(imageView, count, position, path);
			}
		});
		
		ctGridView = (GridView) findViewById(R.id.activity_create_medical_record_ctGridView);
		setAdapter(R.id.activity_create_medical_record_ctGridView);
		ctGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long arg3) {
				
				flag = 2;
				int count = parent.getCount() - 1;
				String path = ((Adapter) parent.getAdapter()).getItem(position).toString();
				ImageView imageView = (ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				
				gridViewProcess(imageView, count, position, path);
			}
		});
		
		otherGridView = (GridView) findViewById(R.id.activity_create_medical_record_otherGridView);
		setAdapter(R.id.activity_create_medical_record_otherGridView);
		otherGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long arg3) {
				
				flag = 3;
				int count = parent.getCount() - 1;
				String path = ((Adapter) parent.getAdapter()).getItem(position).toString();
				ImageView imageView = (ImageView) view.findViewById(R.id.create_medical_item_imageView1);
				
				gridViewProcess(imageView, count, position, path);
			}
		});
	}
	
	/**
	 * Creates new display, pending and URL containers for the grid with the given view id. It
	 * seeds the display list with the add tile and registers imageDeleteHandler with the
	 * category's what code (0 to 3), so deletions reach the right lists. Any other id does
	 * nothing.
	 */
	public void setAdapter(int id) {
		
		switch (id) {
		
		//初始化的适配器
		case R.id.activity_create_medical_record_diagnosisGridView:
			diagnosisImgs = new ArrayList<String>();
			diagnosisImgsSend = new ArrayList<String>();
			diagnosisImgsUrl = new StringBuilder();
			diagnosisImgs.add("add_picture.png");  //默认加图片的形象
	        diagnosisAdapter = new AddPictureAdapter(getApplicationContext(), diagnosisImgs);
	        diagnosisAdapter.setHandler(imageDeleteHandler, 0);
			diagnosisGridView.setAdapter(diagnosisAdapter);
			break;
			
		case R.id.activity_create_medical_record_testGridView:
			testImgs = new ArrayList<String>();
			testImgsSend = new ArrayList<String>();
			testImgsUrl = new StringBuilder();
			testImgs.add("add_picture.png");  //默认加图片的形象
	        testAdapter = new AddPictureAdapter(getApplicationContext(), testImgs);
	        testAdapter.setHandler(imageDeleteHandler, 1);
			testGridView.setAdapter(testAdapter);
			break;
			
		case R.id.activity_create_medical_record_ctGridView:
			ctImgs = new ArrayList<String>();
			ctImgsSend = new ArrayList<String>();
			ctImgsUrl = new StringBuilder();
			ctImgs.add("add_picture.png");  //默认加图片的形象
	        ctAdapter = new AddPictureAdapter(getApplicationContext(), ctImgs);
	        ctAdapter.setHandler(imageDeleteHandler, 2);
			ctGridView.setAdapter(ctAdapter);
			break;
			
		case R.id.activity_create_medical_record_otherGridView:
			otherImgs = new ArrayList<String>();
			otherImgsSend = new ArrayList<String>();
			otherImgsUrl = new StringBuilder();
			otherImgs.add("add_picture.png");  //默认加图片的形象
	        otherAdapter = new AddPictureAdapter(getApplicationContext(), otherImgs);
	        otherAdapter.setHandler(imageDeleteHandler, 3);
			otherGridView.setAdapter(otherAdapter);
			break;

		default:
			break;
		}
	}

	/**
	 * Tapping the last cell means adding a photo, and the popup opens unless position is 11,
	 * meaning eleven photos plus the add tile; the toast reports that as full at twelve. Tapping
	 * any other cell shows that path as a large image.
	 */
	public void gridViewProcess(ImageView imageView, int count, int position, String path) {

		MyLog.e(tag, "count  " + count);
		if(position == count) {  //正好是最后一张，表示要添加图片
			if(position == 11) {
				Toast.makeText(CreateMedicalRecActivity.this, "图片数12张已满", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CreateMedicalRecActivity.this, "添加图片", Toast.LENGTH_SHORT).show();
				//实例化这个pop
				menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
				//设置布局显示的位置
				menuWindow.showAtLocation((View) this.findViewById(R.id.activity_create_medical_record_mainLayout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
		else{  //查看大图
			MyLog.e(tag, "path  " + path);
			pictureProcess.showBigImage(imageView, "", path);
		}
	}
	
	//为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			
			//删除当前弹出框
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
			
			picName = DateUtil.getLongCurrentTime() + UserInfor.PIC_FORMAT;  //时间戳作为文件名称
			
			//动作选择
			switch (v.getId()) {
			//拍照
			case R.id.handler_take_pic:
				Toast.makeText(context, "拍照", Toast.LENGTH_SHORT).show();
				//实现拍照功能
				pictureProcess.takePhoto(sdPath, picName);
				break;
				
			//从相册取照片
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
	 * Receives deletions from the AddPictureAdapter instances. msg.what is the code given in
	 * setAdapter and the "path" extra is the removed path, which is taken out of both the display
	 * and the pending list of that category.
	 */
	private Handler imageDeleteHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 0:
				MyLog.e(tag, "删除诊断报告图片");
				String path0 = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path：" + path0);
				// Keeps the text up to three characters past the last dot, so "x/a.jpg" stays
				// "x/a.jpg"; the result is only used in the log lines below.
				String imageName0 = path0.substring(0, path0.lastIndexOf(".") + 4);
				MyLog.e(tag, "需要删除的图片name：" + imageName0);
				MyLog.e(tag, "diagnosisImgs：" + diagnosisImgs.toString());
				MyLog.e(tag, "diagnosisImgs.contains(imageName)：" + diagnosisImgs.contains(imageName0));
				// Removal is by value, so if a path is listed twice only its first copy goes.
				diagnosisImgs.remove(path0);
				diagnosisImgsSend.remove(path0);
				break;
			case 1:
				MyLog.e(tag, "删除化验单图片");
				String path1 = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path：" + path1);
				String imageName1 = path1.substring(0, path1.lastIndexOf(".") + 4);
				MyLog.e(tag, "需要删除的图片name：" + imageName1);
				MyLog.e(tag, "testImgs：" + testImgs.toString());
				MyLog.e(tag, "testImgs.contains(imageName)：" + testImgs.contains(imageName1));
				testImgs.remove(path1);
				testImgsSend.remove(path1);
				break;
			case 2:
				MyLog.e(tag, "删除CT、B超图片");
				String path2 = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path：" + path2);
				String imageName2 = path2.substring(0, path2.lastIndexOf(".") + 4);
				MyLog.e(tag, "需要删除的图片name：" + imageName2);
				MyLog.e(tag, "ctImgs：" + ctImgs.toString());
				MyLog.e(tag, "ctImgs.contains(imageName)：" + ctImgs.contains(imageName2));
				ctImgs.remove(path2);
				ctImgsSend.remove(path2);
				break;
			case 3:
				MyLog.e(tag, "删除其他资料图片");
				String path3 = msg.getData().getString("path");
				MyLog.e(tag, "需要删除的图片path：" + path3);
				String imageName3 = path3.substring(0, path3.lastIndexOf(".") + 4);
				MyLog.e(tag, "需要删除的图片name：" + imageName3);
				MyLog.e(tag, "otherImgs：" + otherImgs.toString());
				MyLog.e(tag, "otherImgs.contains(imageName)：" + otherImgs.contains(imageName3));
				otherImgs.remove(path3);
				otherImgsSend.remove(path3);
				break;

			default:
				break;
			}
		}; 
	};
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		//返回
		case R.id.common_left_img:
			this.finish();
			break;
			
		//保存基本信息
		case R.id.activity_create_medical_record_save:
			// Fields are trimmed, so input made only of spaces counts as empty.
			call = callEdit.getText().toString().trim();
			name = nameEdit.getText().toString().trim();
			age = ageEdit.getText().toString().trim();
			hos = hosEdit.getText().toString().trim();
			dept = deptEdit.getText().toString().trim();
			time = timeText.getText().toString().trim();
			// All seven fields are required; otherwise the chain below reports only the first
			// empty one, in this same order.
			if(!TextUtils.isEmpty(call) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(sex) && 
					!TextUtils.isEmpty(age) && !TextUtils.isEmpty(hos) && !TextUtils.isEmpty(dept) && !TextUtils.isEmpty(time)) {
				Toast.makeText(context, "提交电子病历", Toast.LENGTH_SHORT).show();

				// Every image still shown is queued again, because the URL builders are emptied below.
				resetPending(diagnosisImgs, diagnosisImgsSend);
				resetPending(testImgs, testImgsSend);
				resetPending(ctImgs, ctImgsSend);
				resetPending(otherImgs, otherImgsSend);
				// Two diagnosis photos and one CT photo give imgLength 3.
				imgLength = diagnosisImgsSend.size() + testImgsSend.size() + ctImgsSend.size() + otherImgsSend.size();
				countImg = 0;
				// Emptying the URL builders lets a repeated save start from scratch instead of
				// appending the earlier URLs again.
				diagnosisImgsUrl.delete(0, diagnosisImgsUrl.length());
				testImgsUrl.delete(0, testImgsUrl.length());
				ctImgsUrl.delete(0, ctImgsUrl.length());
				otherImgsUrl.delete(0, otherImgsUrl.length());
				
				// With no photos the record is posted at once, without a progress dialog.
				if(imgLength == 0) {
					sendNewMedical();
				} else {
					// Each list gets its own success code, 4 to 7, so handler knows which pending
					// list and URL builder to update; 3 is the shared failure code.
					ProgressDialog.startProgressDialog(context, connectNet, true, tag);
					sendPicList(diagnosisImgsSend, 4, 3);
					sendPicList(testImgsSend, 5, 3);
					sendPicList(ctImgsSend, 6, 3);
					sendPicList(otherImgsSend, 7, 3);
				}
				
			} else if(TextUtils.isEmpty(call)) {
				Toast.makeText(context, getString(R.string.input_call), Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(name)) {
				Toast.makeText(context, getString(R.string.input_name), Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(sex)) {
				Toast.makeText(context, getString(R.string.select_sex), Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(age)) {
				Toast.makeText(context, getString(R.string.input_age), Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(hos)) {
				Toast.makeText(context, getString(R.string.input_hos), Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(dept)) {
				Toast.makeText(context, getString(R.string.input_dept), Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(time)) {
				Toast.makeText(context, getString(R.string.input_time), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	//uri转换为path
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			if (resultCode == RESULT_OK) {
				// Gallery result: the content Uri is resolved to a file path through the
				// MediaStore DATA column. A Uri without an authority, or a cancelled pick, leaves
				// pathImage unchanged, so nothing is added.
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// A null cursor ends the callback without a photo.
					if (null == cursor) {
						// 未找到图片
						return;
					}
					// 获取图片路径
					cursor.moveToFirst();
					pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
			}
			break;
		case 2:
		// 如果是调用相机拍照时
			if (resultCode == RESULT_OK) {
				MyLog.e(tag, "前面的picName  " + picName);
				// picName is null when it was neither set by the popup nor restored; a new
				// timestamp name is made then.
				if(picName == null) {
					picName = DateUtil.getStringCurrentTime() + UserInfor.PIC_FORMAT;
					MyLog.e(tag, "重新设置的picName  " + picName);
				}
				File temp = new File(sdPath, picName);
				if(temp.exists()) {
				    MyLog.e(tag, "temp 存在");
				} else {
					MyLog.e(tag, "temp 不存在");
				}
				// Only pathImage is set here; refreshData adds the photo to a grid when onResume
				// follows this callback.
				pathImage = temp.getPath();
				MyLog.e(tag, "mImgs: " + diagnosisImgs.toString());
			}
			break;
		}
	}
	
	/**
	 * Asks for confirmation; confirming removes the item at position from mImgs and refreshes
	 * adapter, and cancelling only closes the dialog.
	 */
	protected void dialog(final int position, final List<String> mImgs, final AddNetWorkPictureAdapter adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mImgs.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Copies every display entry except the last, which is the add tile, into send;
	 * ["p2","p1","add_picture.png"] gives ["p2","p1"]. imgs must hold at least the tile, which
	 * setAdapter ensures.
	 */
	private void resetPending(List<String> imgs, List<String> send) {
		send.clear();
		send.addAll(imgs.subList(0, imgs.size() - 1));
	}
	
	/**
	 * Starts one upload per path and returns without waiting. Uploader.myUploadFile receives
	 * handler with the success and failure codes, which handler's cases 4 to 7 and 3 process. An
	 * empty list returns at once and adds nothing to countImg.
	 */
	public void sendPicList(List<String> filePaths, int sucessId, int failed) {
		
		if(filePaths.size() == 0 && (filePaths.size() != 1)) {
			return;
		}
		
		MyLog.e(tag, "filePaths: " + filePaths.toString());
		MyLog.e(tag, "开始上传云");

		try {
			for(int i = 0; i < filePaths.size(); i++) {
				MyLog.e(tag, "文件是否存在： " + (new File(filePaths.get(i)).exists()));
				String SAVE_KEY = AppSavePath.getServerMedicalFile(context) + DateUtil.getLongCurrentTime() + "_" + sucessId + "_" + i + ".png";
				MyLog.e(tag, "云上文件名： " + SAVE_KEY);
				// Each file gets a server key built from the medical folder, the current time
				// in milliseconds, the category code and the list index; a signed policy for that key comes with the upload.
				String policy = UpYunConfigSet.makePolicy(SAVE_KEY, UpYunConfigSet.EXPIRATION, "xh-01");
				String signature = UpYunConfigSet.signature(policy + "&" + "YOUR_UPYUN_FORM_API_SECRET");
				Uploader.myUploadFile(context, policy, signature, filePaths.get(i), picName, handler, sucessId, failed);	
			}
		} catch (UpYunException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Single callback target for uploads and for the record post. what 0 and 1 are the record
	 * post's success and failure, 2 and 4 to 7 are upload responses, 3 is an upload failure and 8
	 * counts one finished upload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					try {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						ProgressDialog.stopProgressDialog();
						Toast.makeText(context, "服务器病历上传成功", Toast.LENGTH_SHORT).show();
						MyLog.e(tag, "服务器病历上传成功");
						// The reply must contain data.case_id; a missing key throws JSONException,
						// which is only printed, so the screen stays open with the dialog already
						// closed.
						int caseId = response.getJSONObject("data").getInt("case_id");
						MyLog.e(tag, "获取返回数据： " + caseId);
						
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("caseId", caseId);
						data.putExtras(bundle);
						MyLog.e(tag, "data != null: " + (data != null));
						// Result code 1 with the caseId extra tells the calling screen which
						// record was created.
						CreateMedicalRecActivity.this.setResult(1, data);
						MyLog.e(tag, "data != null: " + (data != null));
						
						CreateMedicalRecActivity.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// The record post failed; only the dialog closes, and the user can press save
				// again.
				ProgressDialog.stopProgressDialog();
				break;
			case 2:
				if (msg.obj != null) {
					try {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						MyLog.e(tag, "response code  " + response.getInt("code"));
						int code = response.getInt("code");
						MyLog.e(tag, "response code  " + code);
						if(response.getInt("code") == 200) {
							MyLog.e(tag, "response url  " + response.getString("url"));
							MyLog.e(tag, "response sourceFile  " + msg.getData().get("sourceFile"));
							// Files the URL under whichever pending list holds the source file,
							// checked in category order, and only while the file is still in
							// allImgPaths.
							if(allImgPaths.contains(msg.getData().get("sourceFile"))) {
								allImgPaths.remove(msg.getData().get("sourceFile"));
								if(diagnosisImgsSend.contains(msg.getData().get("sourceFile"))) {
									diagnosisImgsUrl.append(response.getString("url") + "#");
									MyLog.e(tag, "response sourceFile  " + "诊断报告图片");
								} else if(testImgsSend.contains(msg.getData().get("sourceFile"))) {
									testImgsUrl.append(response.getString("url") + "#");
									MyLog.e(tag, "response sourceFile  " + "化验单图片");
								} else if(ctImgsSend.contains(msg.getData().get("sourceFile"))) {
									ctImgsUrl.append(response.getString("url") + "#");
									MyLog.e(tag, "response sourceFile  " + "CT、B超图片");
								} else if(otherImgsSend.contains(msg.getData().get("sourceFile"))) {
									otherImgsUrl.append(response.getString("url") + "#");
									MyLog.e(tag, "response sourceFile  " + "其他资料图片");
								}
							}
							
							// Every 200 reply is counted, even when the file was no longer in
							// allImgPaths.
							countImg ++;
							MyLog.e(tag, "response countImg  " + countImg);
							MyLog.e(tag, "response imgLength  " + imgLength);
							
							if(countImg == imgLength) {
								sendNewMedical();
							}
							
						} else {
							MyLog.e(tag, "response code != 200  " + "图片上传失败");
							Toast.makeText(context, "图片上传失败，中断上传", Toast.LENGTH_SHORT).show();
							// A reply other than 200 is not counted; the dialog closes and the
							// record is not posted from this message.
							ProgressDialog.stopProgressDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case 3:
				String fileName = msg.getData().getString("sourceFile");
				Toast.makeText(context, "图片 " + fileName + " 上传失败", Toast.LENGTH_SHORT).show();
				// Failures count toward imgLength too; when the last result is a failure, only the
				// dialog closes and the record is not posted.
				countImg ++;
				if(countImg == imgLength) {
					MyLog.e(tag, "response code != 200  " + "图片上传失败，中断上传");
					ProgressDialog.stopProgressDialog();
				}
				break;
				
			case 4:
				if (msg.obj != null) {
					try {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						MyLog.e(tag, "response code  " + response.getInt("code"));
						int code = response.getInt("code");
						if(code == 200) {
							MyLog.e(tag, "response url  " + response.getString("url"));
							MyLog.e(tag, "response sourceFile  " + msg.getData().get("sourceFile"));
							// Removing the file from its pending list on success lets case 8 post
							// the record; a reply other than 200 leaves the file in the list.
							diagnosisImgsSend.remove(msg.getData().get("sourceFile"));
							diagnosisImgsUrl.append(response.getString("url") + "#");
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					// Message 8 is sent after every non-null reply, successful or not, so each
					// reply is counted once. Because it is queued, the count runs after this
					// message finishes.
					Message message = handler.obtainMessage();
					message.what = 8;
					handler.sendMessage(message);
				}
				break;
				
			case 5:
				if (msg.obj != null) {
					try {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						MyLog.e(tag, "response code  " + response.getInt("code"));
						int code = response.getInt("code");
						if(code == 200) {
							MyLog.e(tag, "response url  " + response.getString("url"));
							MyLog.e(tag, "response sourceFile  " + msg.getData().get("sourceFile"));
							testImgsSend.remove(msg.getData().get("sourceFile"));
							testImgsUrl.append(response.getString("url") + "#");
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
				if (msg.obj != null) {
					try {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						MyLog.e(tag, "response code  " + response.getInt("code"));
						int code = response.getInt("code");
						if(code == 200) {
							MyLog.e(tag, "response url  " + response.getString("url"));
							MyLog.e(tag, "response sourceFile  " + msg.getData().get("sourceFile"));
							ctImgsSend.remove(msg.getData().get("sourceFile"));
							ctImgsUrl.append(response.getString("url") + "#");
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
				if (msg.obj != null) {
					try {
						JSONObject response = (JSONObject) msg.obj;
						MyLog.e(tag, "response  " + response.toString());
						MyLog.e(tag, "response code  " + response.getInt("code"));
						int code = response.getInt("code");
						if(code == 200) {
							MyLog.e(tag, "response url  " + response.getString("url"));
							MyLog.e(tag, "response sourceFile  " + msg.getData().get("sourceFile"));
							otherImgsSend.remove(msg.getData().get("sourceFile"));
							otherImgsUrl.append(response.getString("url") + "#");
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message message = handler.obtainMessage();
					message.what = 8;
					handler.sendMessage(message);
				}
				break;
				
			// One finished upload is counted per message; with three queued images the third
			// message 8 makes countImg equal imgLength. The record is posted only if every image
			// left its pending list; otherwise only the progress dialog is closed.
			case 8:
				countImg ++;
				MyLog.e(tag, "response countImg  " + countImg);
				MyLog.e(tag, "response imgLength  " + imgLength);
				
				if(countImg == imgLength) {
					if(diagnosisImgsSend.isEmpty() && testImgsSend.isEmpty() && ctImgsSend.isEmpty() && otherImgsSend.isEmpty()) {
						sendNewMedical();
					} else {
						ProgressDialog.stopProgressDialog();
					}
				}
				break;

			default:
				break;
			}
		}; 
	};
	
	/**
	 * Posts the record fields and the '#'-joined URL lists to createMedicalCaseUrl. handler is
	 * passed with codes 0 and 1, which its cases 0 and 1 handle as success and failure.
	 */
	public void sendNewMedical(){
		//发送服务器病历：
		String url = UrlConfig.createMedicalCaseUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("case_nick_name", call);  //患者称呼
		MyLog.e(tag, "call  " + call);
		params.put("case_name", name);  //患者姓名
		MyLog.e(tag, "name  " + name);
		// Sent as "1" or "0" from sexFlag, not as the displayed text.
		params.put("case_sex", String.valueOf(sexFlag));  //患者性别:1男0女
		MyLog.e(tag, "sexFlag  " + sexFlag);
		params.put("case_age", age);  //患者年龄
		MyLog.e(tag, "age  " + age);
		params.put("visit_hospital", hos);  //就诊医院
		MyLog.e(tag, "hos  " + hos);
		params.put("visit_subject", dept);  //就诊科室
		MyLog.e(tag, "dept  " + dept);
		params.put("visit_time", time);  //就诊时间
		MyLog.e(tag, "time  " + time);
		// An empty string when the category had no successful uploads.
		params.put("visit_report", diagnosisImgsUrl.toString());  //诊断报告
		MyLog.e(tag, "diagnosisImgsUrl  " + diagnosisImgsUrl.toString());
		params.put("visit_tests", testImgsUrl.toString());  //化验单
		MyLog.e(tag, "testImgsUrl  " + testImgsUrl.toString());
		params.put("visit_ct", ctImgsUrl.toString());  //CT、B超图片
		MyLog.e(tag, "ctImgsUrl  " + ctImgsUrl.toString());
		params.put("visit_other", otherImgsUrl.toString());  //其他资料图片
		MyLog.e(tag, "otherImgsUrl  " + otherImgsUrl.toString());
		
		// A new ConnectNet is created for each post.
		connectNet = new ConnectNet(context);
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
	
	/**
	 * Moves pathImage into the category chosen by flag: it is inserted at index 0 so the add tile
	 * stays last, queued in the pending list and recorded in allImgPaths. With flag -1 the path
	 * goes only into allImgPaths. Clearing pathImage afterwards keeps later onResume calls from
	 * adding it again.
	 */
	public void refreshData() {
		
		MyLog.e(tag, "onResume !TextUtils.isEmpty(pathImage)  " + !TextUtils.isEmpty(pathImage));
		
		if(!TextUtils.isEmpty(pathImage)) {  //onResume时候会进行判断
			allImgPaths.add(pathImage);  //记录图片地址以便发送网络发送时进行判断
			if(flag == 0) {
				diagnosisImgs.add(0, pathImage);
				diagnosisImgsSend.add(pathImage);
				diagnosisAdapter.notifyDataSetChanged();
				MyLog.e(tag, "diagnosisImgs: " + diagnosisImgs.toString());
			} else if(flag == 1) {
				testImgs.add(0, pathImage);
				testImgsSend.add(pathImage);
				testAdapter.notifyDataSetChanged();
				MyLog.e(tag, "testImgs: " + testImgs.toString());
			} else if(flag == 2) {
				ctImgs.add(0, pathImage);
				ctImgsSend.add(pathImage);
				ctAdapter.notifyDataSetChanged();
				MyLog.e(tag, "ctImgs: " + ctImgs.toString());
			} else if(flag == 3) {
				otherImgs.add(0, pathImage);
				otherImgsSend.add(pathImage);
				otherAdapter.notifyDataSetChanged();
				MyLog.e(tag, "otherImgs: " + otherImgs.toString());
			}
			pathImage = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		// The page-start and resume calls here pair with the page-end and pause calls in onPause.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
		 
		MyLog.e(tag, "onResume pathImage  " + pathImage);
		
		// Runs after onActivityResult, so a photo taken or picked appears as soon as the screen
		// returns.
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
		outState.putString("picName", picName);  //保存picName以便拍照恢复用
		MyLog.e(tag, "onSaveInstanceState 保存状态");
		MyLog.e(tag, "savedInstanceState picName  " + picName);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (SoftInputUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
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
