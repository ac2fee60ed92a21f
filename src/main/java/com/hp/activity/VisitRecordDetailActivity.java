/*
 * Shows one visit record fetched from the server by the visitId extra, lets the user edit its
 * hospital, department, date and four image categories, then posts the changes back. Each category
 * keeps three pieces of state: a display list bound to its grid adapter, a send list of entries to
 * submit, and a StringBuilder that gathers the "#"-joined string sent to the server. Network
 * replies, per-image upload results and completion ticks all arrive on one Handler, keyed by
 * message code. The update request goes out only once the count of handled images equals the
 * number queued at save time. Images picked from the gallery or the camera come back through
 * onActivityResult, wait in pathImage, and join the category chosen by flag when onResume runs
 * refreshData.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.AddNetWorkPictureAdapter;
import com.hp.common.DateUtil;
import com.hp.config.AppSavePath;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.utils.PictureProcess;
import com.hp.utils.ProgressDialog;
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
 * 功能说明：就诊记录详情
 */

public class VisitRecordDetailActivity extends Activity implements OnClickListener{
    /**
     * Used both as the log tag and as the page name in the analytics calls in onPause and
     * onResume, so renaming it changes the tracked page name.
     */
    private String tag = "VisitRecordDetailActivity";
    private ConnectNet connectNet;
    private Context context;
    /**
     * Read from the launching Intent's "visitId" int extra in onCreate and sent as "visit_id" in
     * both the fetch request and the update request.
     */
    private int visitId;// 就诊记录ID
    /**
     * Starts false, so the screen opens read-only; the right title button flips it, entering edit
     * mode on one press and saving on the next.
     */
    private boolean enable = false;//是否处于可编辑状态

    //包含标题栏
    private View includeView;
    private TextView includeTitle;
    private ImageView includeLeftImg;
    private Button includeRightBtn;

    //包含就诊记录信息
    private EditText hosEdit;//就诊医院
    private EditText deptEdit;//就诊科室
    private TextView timeText;//就诊时间

    /**
     * refreshData adds every picked image path here; only the handler's code-2 branch reads it,
     * removing a path once its upload succeeds.
     */
    private List<String> allImgPaths;
//    diagnosisImgs 供显示；
//    diagnosisImgsUrl 存储提交到服务器的图片地址；
//    diagnosisImgsSend 存储待提交的图片地址
    private String reports;
    /**
     * Entries to submit for diagnosis reports: server paths parsed from the fetched record, local
     * files added by refreshData, and, after a successful upload, the returned URL in place of the
     * local path.
     */
    private List<String> diagnosisImgsSend;
    /**
     * Cleared at each save and rebuilt from this category's entries, each followed by "#";
     * updateVisit posts it as "visit_report".
     */
    private StringBuilder diagnosisImgsUrl;
    /**
     * The same list object is handed to the diagnosis adapter, so edits here appear after
     * notifyDataSetChanged; in edit mode its last entry is the "add_picture.png" placeholder.
     */
    private List<String> diagnosisImgs;
    private GridView diagnosisGridView;
    private AddNetWorkPictureAdapter diagnosisAdapter;

    /**
     * Raw "visit_tests" value from the fetched record; testImgsSend, testImgsUrl and testImgs play
     * the roles described for the diagnosis category, and the built string is posted as
     * "visit_tests".
     */
    private String tests;
    private List<String> testImgsSend;
    private StringBuilder testImgsUrl;
    private List<String> testImgs;
    private GridView testGridView;
    private AddNetWorkPictureAdapter testAdapter;

    /**
     * Raw "visit_ct" value from the fetched record; the ct lists and builder follow the diagnosis
     * pattern and are posted as "visit_ct".
     */
    private String cts;
    private List<String> ctImgsSend;
    private StringBuilder ctImgsUrl;
    private List<String> ctImgs;
    private GridView ctGridView;
    private AddNetWorkPictureAdapter ctAdapter;

    /**
     * Raw "visit_other" value; the other-material lists and builder follow the same pattern and
     * are posted as "visit_other".
     */
    private String others;
    private List<String> otherImgsSend;
    private StringBuilder otherImgsUrl;
    private List<String> otherImgs;
    private GridView otherGridView;
    private AddNetWorkPictureAdapter otherAdapter;

    /**
     * hos, dept and time hold the fetched values, are overwritten from the inputs when saving, and
     * are what updateVisit posts.
     */
    private String hos;
    private String dept;
    private String time;
    private String userId;

    private Button saveBtn;

    private SelectPicPopupWindow menuWindow;
    /**
     * Static, so one value is shared by every instance of this activity; set in onCreate and used
     * as the folder for camera output.
     */
    private static String sdPath  = null;
    private PictureProcess pictureProcess;
    /**
     * Path of the image just picked or shot; set in onActivityResult, then consumed and cleared by
     * refreshData.
     */
    private String pathImage;
    /**
     * Name of the camera output file; itemsOnClick sets it before the picker opens, and
     * onActivityResult code 2 builds one from the current time if it is still null.
     */
    private String picName = null;
    /**
     * imgLength is the number of entries queued at save time; countImg counts those handled, and
     * updateVisit runs when the two become equal.
     */
    private int imgLength;
    private int countImg;
    /**
     * Each grid's click listener sets it to 0 diagnosis, 1 tests, 2 CT or 3 other, and refreshData
     * uses it to choose the target lists; while it is still -1 a picked image only goes into
     * allImgPaths.
     */
    private int flag = -1;//配合拍照和图库使用，表示来自哪个表格


    /**
     * The setup order matters: initView finds the grids, setListAdapter attaches adapters to them,
     * and setViewEdit calls setCanEnable on those adapters, so moving a call earlier would
     * dereference a null field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_visit_record);

        //设置显示模式：当表现形式和软键盘弹起的时候
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        context = this;
        connectNet = new ConnectNet(context);
        // Read with a default of UserInfor.DEFAULT_USER_ID when no stored value exists.
        userId = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_ID, 1, UserInfor.DEFAULT_USER_ID);
        sdPath = AppSavePath.getMedicalSavePath(context);
        pictureProcess = new PictureProcess(context);
        // Every send list and URL builder is created here before any click or network reply can
        // touch them.
        allImgPaths = new ArrayList<String>();
        diagnosisImgsSend = new ArrayList<String>();
        diagnosisImgsUrl = new StringBuilder();
        testImgsSend = new ArrayList<String>();
        testImgsUrl = new StringBuilder();
        ctImgsSend = new ArrayList<String>();
        ctImgsUrl = new StringBuilder();
        otherImgsSend = new ArrayList<String>();
        otherImgsUrl = new StringBuilder();
        initView();
        setListAdapter();
        setViewEdit(enable);

        // getExtras() returns null when the Intent carries no extras, which would throw here; if
        // extras exist but lack "visitId", getInt yields 0.
        visitId  = getIntent().getExtras().getInt("visitId");
        MyLog.e(tag, "visitId  "+ visitId);

        // The fetch is asynchronous; until message 0 arrives every image list stays empty.
        getVisitDetail();

    }

    /**
     * 初始化控件
     */
    public void initView(){
        // Sets up the title bar, the text inputs, the date picker and the four image grids; the
        // grids receive adapters later in setListAdapter.
        includeView = findViewById(R.id.activity_create_visit_record_common_back);
        includeTitle = (TextView)includeView.findViewById(R.id.common_title_text);
        includeTitle.setText("就诊记录详情");
        includeLeftImg = (ImageView)includeView.findViewById(R.id.common_left_img);
        includeLeftImg.setImageResource(R.drawable.back);
        includeLeftImg.setOnClickListener(this);
        // Looked up on the activity rather than inside includeView; setViewEdit switches its label
        // between the two states and onClick handles its presses.
        includeRightBtn = (Button)findViewById(R.id.common_right_btn);
        includeRightBtn.setVisibility(View.VISIBLE);
        includeRightBtn.setOnClickListener(this);

        hosEdit = (EditText)findViewById(R.id.activity_create_visit_record_hos);
        deptEdit = (EditText)findViewById(R.id.activity_create_visit_record_dept);
        timeText = (TextView)findViewById(R.id.activity_create_visit_record_time);
        // A disabled view does not fire clicks, so the picker opens only in edit mode, where
        // setViewEdit enables timeText.
        timeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added, and no part is zero-padded:
                        // the fourth day of the first month of year Y becomes "Y-1-4".
                        timeText.setText(new StringBuilder().append(year).append("-").
                                append((monthOfYear + 1)).append("-").append(dayOfMonth).toString());
                    }
                } ,DateUtil.getDate().getYear()
                        ,DateUtil.getDate().getMonth()
                        ,DateUtil.getDate().getDay()).show();
            }
        });
        saveBtn = (Button)findViewById(R.id.activity_create_visit_record_save);
        // Hidden; on this screen saving goes through the title button's second press.
        saveBtn.setVisibility(View.GONE);

        //诊断报告
        diagnosisGridView = (GridView)findViewById(R.id.activity_create_visit_record_diagnosisGridView);
        // The four grid listeners differ only in the flag value they set; each passes the index of
        // the last cell (item count minus one) so gridViewProcess can tell the add cell from an
        // image.
        diagnosisGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must be set before the picker opens, because refreshData reads it only after the
                // picked image returns.
                flag = 0;
                int count = parent.getCount()-1;
                String path = parent.getAdapter()
                        .getItem(position).toString();
                ImageView imageView = (ImageView)view.findViewById(R.id.create_medical_item_imageView1);
                gridViewProcess(imageView, count, position, path);
            }
        });
        //化验单
        testGridView = (GridView)findViewById(R.id.activity_create_visit_record_testGridView);
        // Lab test grid; sets flag 1 so a picked image lands in testImgs and testImgsSend.
        testGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                flag = 1;
                int count = parent.getCount()-1;
                String path = parent.getAdapter()
                        .getItem(position).toString();
                ImageView imageView = (ImageView)view.findViewById(R.id.create_medical_item_imageView1);
                gridViewProcess(imageView, count, position, path);
            }
        });
        //CT、B超
        ctGridView = (GridView)findViewById(R.id.activity_create_visit_record_ctGridView);
        // CT grid; sets flag 2 so a picked image lands in ctImgs and ctImgsSend.
        ctGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                flag = 2;
                int count = parent.getCount()-1;
                String path = parent.getAdapter()
                        .getItem(position).toString();
                ImageView imageView = (ImageView)view.findViewById(R.id.create_medical_item_imageView1);
                gridViewProcess(imageView, count, position, path);
            }
        });
        //其他资料
        otherGridView = (GridView)findViewById(R.id.activity_create_visit_record_otherGridView);
        // Other-material grid; sets flag 3 so a picked image lands in otherImgs and otherImgsSend.
        otherGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                flag = 3;
                int count = parent.getCount()-1;
                String path = parent.getAdapter()
                        .getItem(position).toString();
                ImageView imageView = (ImageView)view.findViewById(R.id.create_medical_item_imageView1);
                gridViewProcess(imageView, count, position, path);
            }
        });
    }

    /**
     * 处理GridView里面的item的点击事件
     */
    public void gridViewProcess(ImageView imageView, int count, int position, String path) {
        // The last cell is treated as the add button, so count is compared with position rather
        // than with the item's text.
        MyLog.e(tag, "count  "+ count);
        // With 3 images plus the placeholder, count is 3 and clicking position 3 opens the picker;
        // with 11 images plus the placeholder, the last position is 11 and the limit toast shows
        // instead.
        if(position == count){
            if(position == 11){
                //最多12张
                Toast.makeText(context, "图片数12张已满", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "添加图片", Toast.LENGTH_SHORT).show();
                // The popup's buttons go to itemsOnClick, which starts the gallery or the camera.
                menuWindow = new SelectPicPopupWindow(VisitRecordDetailActivity.this, itemsOnClick);
                menuWindow.showAtLocation((View) findViewById(R.id.activity_create_visit_record_mainLayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }


        }else{
            // Tapping an existing image only logs its path.
            MyLog.e(tag, "path  "+ path);
        }
    }

    /**
     * 设置控件是否可编辑
     * @param enable 是否处于可编辑的状态
     */
    public void setViewEdit(boolean enable){
        // The adapters get the flag as well; the grids are disabled outside edit mode, so their
        // click listeners, and therefore the picker, cannot fire.
        if(enable){
            includeRightBtn.setText("完成");
        }else{
            includeRightBtn.setText("编辑");
        }
        diagnosisAdapter.setCanEnable(enable);
        testAdapter.setCanEnable(enable);
        ctAdapter.setCanEnable(enable);
        otherAdapter.setCanEnable(enable);
        hosEdit.setEnabled(enable);
        deptEdit.setEnabled(enable);
        timeText.setEnabled(enable);
        diagnosisGridView.setEnabled(enable);
        testGridView.setEnabled(enable);
        ctGridView.setEnabled(enable);
        otherGridView.setEnabled(enable);

    }

    /**
     * 处理GridView数据显示
     */
    public void setListAdapter(){
        // These lists are the same objects the adapters hold, so later code must change them in
        // place; assigning new lists would leave the grids showing the old ones.
        diagnosisImgs = new ArrayList<String>();
        testImgs = new ArrayList<String>();
        ctImgs = new ArrayList<String>();
        otherImgs = new ArrayList<String>();

        diagnosisAdapter = new AddNetWorkPictureAdapter(getApplicationContext(), diagnosisImgs);
        // The second argument pairs this adapter with imageDeleteHandler case 0, following flag's
        // category numbering, so a delete in any grid reaches the matching case.
        diagnosisAdapter.setHandler(imageDeleteHandler, 0);
        diagnosisGridView.setAdapter(diagnosisAdapter);
        testAdapter = new AddNetWorkPictureAdapter(getApplicationContext(), testImgs);
        testAdapter.setHandler(imageDeleteHandler, 1);
        testGridView.setAdapter(testAdapter);
        ctAdapter = new AddNetWorkPictureAdapter(getApplicationContext(), ctImgs);
        ctAdapter.setHandler(imageDeleteHandler, 2);
        ctGridView.setAdapter(ctAdapter);
        otherAdapter = new AddNetWorkPictureAdapter(getApplicationContext(), otherImgs);
        otherAdapter.setHandler(imageDeleteHandler, 3);
        otherGridView.setAdapter(otherAdapter);
    }

    /**
     * 更新适配器（图片列表）
     */
    public void updateListAdapter(){
        // Refreshes all four grids together; used after changes that can touch every category.
        diagnosisAdapter.notifyDataSetChanged();
        testAdapter.notifyDataSetChanged();
        ctAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    /**
     * 联网获取就诊记录详情
     */
    public void getVisitDetail(){
        // The reply arrives on handler as message 0; the handler has no case for code 1, so a
        // message with that code does nothing there.
        String url = UrlConfig.getVisitRecordDetailUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("visit_id", String.valueOf(visitId));
        connectNet.accessNetwork(1, url,
                params, handler, 0, 1);
    }

    /**
     * 联网更新就诊记录详情
     */
    public void updateVisit(){
        // Posts the hos, dept and time fields as onClick last set them, not the live input text.
        String url = UrlConfig.editVisitRecordUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("visit_id", String.valueOf(visitId));
        MyLog.e(tag, "visit_id  "+ visitId);
        params.put("visit_hospital", hos);
        MyLog.e(tag, "hos  "+ hos);
        params.put("visit_subject", dept);
        MyLog.e(tag, "dept  "+ dept);
        params.put("visit_time", time);
        MyLog.e(tag, "time  "+ time);
        // Each string is whatever the save flow appended, every entry ending in "#", the form
        // getNetImageUrl splits on when the record is read back.
        params.put("visit_report", diagnosisImgsUrl.toString());
        MyLog.e(tag, "diagnosisImgsUrl  "+ diagnosisImgsUrl.toString());
        params.put("visit_tests", testImgsUrl.toString());
        MyLog.e(tag, "testImgsUrl  "+ testImgsUrl.toString());
        params.put("visit_ct", ctImgsUrl.toString());
        MyLog.e(tag, "ctImgsUrl  "+ ctImgsUrl.toString());
        params.put("visit_other", otherImgsUrl.toString());
        MyLog.e(tag, "otherImgsUrl  "+ otherImgsUrl.toString());
        // Success arrives as code 4, which closes the screen; code 5 only stops the progress
        // dialog.
        connectNet.accessNetwork(1, url,
                params, handler,
                4, 5);
    }

    /**
     * 用于处理消息
     */
    private Handler handler =new Handler(){
        // A Handler built with no Looper argument binds to the thread that creates it, here the
        // main thread, so these cases can touch views and lists directly. Code 0 loads the record,
        // 4 and 5 end the update, 6 to 9 are per-category upload successes, 3 is an upload
        // failure, 10 counts one handled entry, and 2 routes an upload through allImgPaths.
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:{
                    if(msg.obj != null){
                        JSONObject response = (JSONObject)msg.obj;
                        MyLog.e(tag, "response  "+ response.toString());
                        getJsonData(response);
                        // getJsonData fills the lists in place, so the adapters only need a
                        // refresh.
                        updateListAdapter();
                    }
                    break;
                }
                case 4:{
                    if(msg.obj != null){
                        JSONObject response = (JSONObject)msg.obj;
                        MyLog.e(tag, "response  "+ response.toString());
                        // On a non-null reply the dialog started in onClick is stopped before the
                        // screen closes.
                        ProgressDialog.stopProgressDialog();
                        Toast.makeText(context, "就诊记录更新成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
                }
                case 5:{
                    //停止动画
                    ProgressDialog.stopProgressDialog();
                    break;
                }
                case 2:{
                    if(msg.obj != null){
                        try
                        {
                            JSONObject response = (JSONObject)msg.obj;
                            MyLog.e(tag, "response  "+ response.toString());
                            MyLog.e(tag, "response code  "+ response.getInt("code"));
                            int code = response.getInt("code");
                            MyLog.e(tag, "response code  "+ code);
                            // Only code 200 counts as success; any other code shows a toast and
                            // stops the dialog without incrementing countImg.
                            if(response.getInt("code") == 200){//上传成功
                                MyLog.e(tag, "response url  "+ response.getString("url"));
                                MyLog.e(tag, "response sourceFile  "+ msg.getData().get("sourceFile"));
                                // The path is removed from allImgPaths so the same file is routed
                                // only once; the URL goes to the first category whose send list
                                // holds the path, checked in the order diagnosis, tests, CT,
                                // other.
                                if(allImgPaths.contains(msg.getData().get("sourceFile"))){
                                    allImgPaths.remove(msg.getData().get("sourceFile"));
                                    if(diagnosisImgsSend.contains(msg.getData().get("sourceFile"))){
                                        diagnosisImgsUrl.append(response.getString("url")+"#");
                                        MyLog.e(tag, "response sourceFile  "+ "诊断报告图片");
                                    }else if(testImgsSend.contains(msg.getData().get("sourceFile"))){
                                        testImgsUrl.append(response.getString("url")+"#");
                                        MyLog.e(tag, "response sourceFile  "+ "化验单图片");
                                    }else if(ctImgsSend.contains(msg.getData().get("sourceFile"))){
                                        ctImgsUrl.append(response.getString("url")+"#");
                                        MyLog.e(tag, "response sourceFile  "+ "CT、B超图片");
                                    }else if(otherImgsSend.contains(msg.getData().get("sourceFile"))){
                                        otherImgsUrl.append(response.getString("url")+"#");
                                        MyLog.e(tag, "response sourceFile  "+ "其他资料图片");
                                    }
                                }
                                // countImg advances whether or not the path was found in
                                // allImgPaths.
                                countImg++;
                                MyLog.e(tag, "response countImg  "+ countImg);
                                MyLog.e(tag, "response imgLength  "+ imgLength);
                                if(countImg == imgLength){
                                    updateVisit();
                                }

                            }else{
                                MyLog.e(tag, "response code != 200  "+ "图片上传失败");
                                Toast.makeText(context, "图片上传失败，中断上传", Toast.LENGTH_SHORT).show();
                                //停止动画
                                ProgressDialog.stopProgressDialog();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                }
                case 3:{

                    // Code 3 is the failure code shared by all four categories; the entry still
                    // counts as handled, so the save goes ahead once every entry is accounted for,
                    // but no URL is added and the send list keeps the local path.
                    String filePath = msg.getData().getString("sourceFile");
                    Toast.makeText(context, "图片 "+ filePath +" 上传失败", Toast.LENGTH_SHORT).show();
                    countImg++;
                    MyLog.e(tag, "response countImg  "+ countImg);
                    MyLog.e(tag, "response imgLength  "+ imgLength);
                    if(countImg == imgLength){
                        updateVisit();
                    }
                    break;
                }
                case 6:{
                    if(msg.obj != null){
                        try
                        {
                            JSONObject response = (JSONObject)msg.obj;
                            MyLog.e(tag, "response  "+ response.toString());
                            MyLog.e(tag, "response code  "+ response.getInt("code"));
                            int code = response.getInt("code");
                            // A non-200 reply adds nothing for this file, but the code-10 message
                            // below is still posted, so the count advances either way.
                            if(code == 200){//上传成功
                                MyLog.e(tag, "response url  "+ response.getString("url"));
                                MyLog.e(tag, "response sourceFile  "+ msg.getData().get("sourceFile"));
                                // The file's entries in the send and shown lists are replaced by
                                // its server URL so it is not uploaded again. Its server URL is
                                // added to this category's "#"-joined string with a trailing "#".
                                replaceSent(diagnosisImgs, diagnosisImgsSend, msg.getData().get("sourceFile"), response.getString("url"));
                                diagnosisImgsUrl.append(response.getString("url")+"#");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Counting goes through code 10 rather than being done here, so uploaded
                        // files and the pass-through entries from sendPicList share one counter
                        // and one trigger for updateVisit.
                        Message temp = handler.obtainMessage();
                        temp.what = 10;
                        handler.sendMessage(temp);
                    }
                    break;
                }
                case 7:{
                    if(msg.obj != null){
                        try
                        {
                            JSONObject response = (JSONObject)msg.obj;
                            MyLog.e(tag, "response  "+ response.toString());
                            MyLog.e(tag, "response code  "+ response.getInt("code"));
                            int code = response.getInt("code");
                            if(code == 200){//上传成功
                                MyLog.e(tag, "response url  "+ response.getString("url"));
                                MyLog.e(tag, "response sourceFile  "+ msg.getData().get("sourceFile"));
                                // Same routing as the diagnosis case, applied to the lab test
                                // lists and builder.
                                replaceSent(testImgs, testImgsSend, msg.getData().get("sourceFile"), response.getString("url"));
                                testImgsUrl.append(response.getString("url")+"#");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message temp = handler.obtainMessage();
                        temp.what = 10;
                        handler.sendMessage(temp);
                    }
                    break;
                }
                case 8:{
                    if(msg.obj != null){
                        try
                        {
                            JSONObject response = (JSONObject)msg.obj;
                            MyLog.e(tag, "response  "+ response.toString());
                            MyLog.e(tag, "response code  "+ response.getInt("code"));
                            int code = response.getInt("code");
                            if(code == 200){//上传成功
                                MyLog.e(tag, "response url  "+ response.getString("url"));
                                MyLog.e(tag, "response sourceFile  "+ msg.getData().get("sourceFile"));
                                // Same routing, applied to the CT lists and builder.
                                replaceSent(ctImgs, ctImgsSend, msg.getData().get("sourceFile"), response.getString("url"));
                                ctImgsUrl.append(response.getString("url")+"#");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message temp = handler.obtainMessage();
                        temp.what = 10;
                        handler.sendMessage(temp);
                    }
                    break;
                }
                case 9:{
                    if(msg.obj != null){
                        try
                        {
                            JSONObject response = (JSONObject)msg.obj;
                            MyLog.e(tag, "response  "+ response.toString());
                            MyLog.e(tag, "response code  "+ response.getInt("code"));
                            int code = response.getInt("code");
                            if(code == 200){//上传成功
                                MyLog.e(tag, "response url  "+ response.getString("url"));
                                MyLog.e(tag, "response sourceFile  "+ msg.getData().get("sourceFile"));
                                // Same routing, applied to the other-material lists and builder.
                                replaceSent(otherImgs, otherImgsSend, msg.getData().get("sourceFile"), response.getString("url"));
                                otherImgsUrl.append(response.getString("url")+"#");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message temp = handler.obtainMessage();
                        temp.what = 10;
                        handler.sendMessage(temp);
                    }
                    break;
                }

                case 10:{
                    // Once countImg reaches imgLength, every queued entry has been uploaded,
                    // failed or passed through. For example, two server paths and one new photo
                    // give imgLength 3; two ticks from sendPicList and one after the upload reply
                    // bring countImg to 3 and trigger a single updateVisit.
                    countImg++;
                    MyLog.e(tag, "response countImg  "+ countImg);
                    MyLog.e(tag, "response imgLength  "+ imgLength);
                    if(countImg == imgLength){
                        updateVisit();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 格式化JSON数据到界面
     */
    public void getJsonData(JSONObject jsonObject){
        // Fills the inputs and the four display and send lists from the reply's "data" object.
        MyLog.e(tag, "getJsonData  ");
        try
        {
            // A missing key throws JSONException, caught below; fields read before the failing key
            // stay set and the rest keep their earlier values.
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            MyLog.e(tag, "jsonObject1  "+ jsonObject1.toString());
            hos = jsonObject1.getString("visit_hospital");
            hosEdit.setText(hos);
            dept = jsonObject1.getString("visit_subject");
            deptEdit.setText(dept);
            time = jsonObject1.getString("visit_time");
            timeText.setText(time);
            reports = jsonObject1.getString("visit_report");
            // An empty category gets only the add placeholder; a non-empty one gets its parsed
            // paths with no placeholder, which canEditStatus adds on entering edit mode.
            if(!TextUtils.isEmpty(reports)){
                getNetImageUrl(diagnosisImgs, diagnosisImgsUrl, diagnosisImgsSend,reports);
            }else{
                diagnosisImgs.add("add_picture.png");
            }
            MyLog.e(tag, "diagnosisImgs:  "+ diagnosisImgs.toString());
            tests = jsonObject1.getString("visit_tests");
            if(!TextUtils.isEmpty(tests)){
                getNetImageUrl(testImgs, testImgsUrl, testImgsSend,tests);
            }else{
                testImgs.add("add_picture.png");
            }
            MyLog.e(tag, "testImgs:  "+ testImgs.toString());
            cts = jsonObject1.getString("visit_ct");
            if(!TextUtils.isEmpty(cts)){
                getNetImageUrl(ctImgs, ctImgsUrl, ctImgsSend, cts);
            }else{
                ctImgs.add("add_picture.png");
            }
            MyLog.e(tag, "ctImgs:  "+ ctImgs.toString());
            others = jsonObject1.getString("visit_other");
            if(!TextUtils.isEmpty(others)){
                getNetImageUrl(otherImgs, otherImgsUrl, otherImgsSend,others);
            }else{
                otherImgs.add("add_picture.png");
            }
            MyLog.e(tag, "otherImgs:  "+ otherImgs.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
            MyLog.e(tag, "JSONException  "+ e.getMessage());
        }
    }

    /**
     * 解析服务器返回的图片地址，加入显示列表和待提交列表
     */
    public void getNetImageUrl(List<String> imgUrls, StringBuilder imgUrlbuff, List<String> sendImages,String urls){
        // String.split drops trailing empty strings, so the "#" after the last entry adds no
        // piece: "A#B#" gives two pieces.
        String []url =urls.split("#");//分割字符串
        for(String string : url)
        {
            MyLog.e(tag, "index: "+ string.indexOf(".com") + "  "+string.substring(string.indexOf(".com")+4));
            // Only pieces containing ".com" are kept, cut to the text after the first ".com": a
            // piece ending in ".com/med/1.png" yields "/med/1.png". The same short path goes to
            // both lists, and sendPicList submits it unchanged when no local file exists at that
            // path.
            if(string.indexOf(".com") != -1){
                String tempStr = string.substring(string.indexOf(".com")+4);
                MyLog.e(tag, "tempStr: "+ tempStr);
                imgUrls.add(tempStr);

                sendImages.add(tempStr);
            }
        }
    }

    /**
     * 将待提交的图片地址拼接到地址串
     */
    public void getImageUrl(StringBuilder imgUrlbuff, List<String> sendImages){
        // Appends each entry followed by "#", so entries "a" and "b" give "a#b#"; the builder is
        // not cleared here, so callers clear it first as onClick does.
        for(String string : sendImages){
            imgUrlbuff.append(string + "#");
        }
    }

    /**
     * Swaps the first occurrence of the uploaded local path for its returned URL in both the send
     * list and the display list, so the grid shows the URL and a later save passes it through as
     * text. indexOf compares with equals, so sourceFile, read from a Bundle as Object, must equal
     * the stored String to match; otherwise nothing changes.
     */
    private void replaceSent(List<String> imgUrls, List<String> sendImages, Object sourceFile, String url){
        int index = sendImages.indexOf(sourceFile);
        if(index != -1){
            sendImages.set(index, url);
        }
        index = imgUrls.indexOf(sourceFile);
        if(index != -1){
            imgUrls.set(index, url);
        }
    }

    /**
     * 设置可编辑状态
     */
    public void canEditStatus(){
        // Expects each list to hold at least one entry, since get(size - 1) on an empty list
        // throws; the placeholder is added only when missing, so repeated calls do not stack
        // placeholders.
        if(!diagnosisImgs.get(diagnosisImgs.size() - 1).equals("add_picture.png")){
            diagnosisImgs.add("add_picture.png");
        }
        diagnosisAdapter.setCanEnable(true);

        if(!testImgs.get(testImgs.size() - 1).equals("add_picture.png")){
            testImgs.add("add_picture.png");
        }
        testAdapter.setCanEnable(true);

        if(!ctImgs.get(ctImgs.size() - 1).equals("add_picture.png")){
            ctImgs.add("add_picture.png");
        }
        ctAdapter.setCanEnable(true);

        if(!otherImgs.get(otherImgs.size() - 1).equals("add_picture.png")){
            otherImgs.add("add_picture.png");
        }
        otherAdapter.setCanEnable(true);
        updateListAdapter();
    }

    /**
     * 设置不可编辑状态
     */
    public void cancelEditStatus(){
        // The size check keeps a lone placeholder in an empty category so its grid still shows one
        // cell; otherwise only a trailing placeholder is removed.
        if(diagnosisImgs.size() > 1 && diagnosisImgs.get(diagnosisImgs.size() - 1).equals("add_picture.png")){
            diagnosisImgs.remove(diagnosisImgs.size() - 1);
        }
        diagnosisAdapter.setCanEnable(false);

        if(testImgs.size() > 1 && testImgs.get(testImgs.size() - 1).equals("add_picture.png")){
            testImgs.remove(testImgs.size() - 1);
        }
        testAdapter.setCanEnable(false);

        if(ctImgs.size() > 1 && ctImgs.get(ctImgs.size() - 1).equals("add_picture.png")){
            ctImgs.remove(ctImgs.size() - 1);
        }
        ctAdapter.setCanEnable(false);

        if(otherImgs.size() > 1 && otherImgs.get(otherImgs.size() - 1).equals("add_picture.png")){
            otherImgs.remove(otherImgs.size() - 1);
        }
        otherAdapter.setCanEnable(false);
        updateListAdapter();
    }

    /**
     * 编辑事件监听
     */
    @Override
    public void onClick(View v) {
        // The back image closes the screen; the right title button toggles edit mode and saves.
        switch(v.getId()){
            case R.id.common_left_img:{
                finish();
                break;
            }
            case R.id.common_right_btn:{
                //设置是否可以编辑
                if(!enable){
                    enable = true;
                    setViewEdit(enable);
                    canEditStatus();
                }else{
                    //获取已修改的就诊信息
                    hos = hosEdit.getText().toString().trim();
                    dept = deptEdit.getText().toString().trim();
                    time = timeText.getText().toString().trim();
                    // Checks run in the order hospital, department, time; the first empty value
                    // shows its toast and the screen stays in edit mode.
                    if(TextUtils.isEmpty(hos)){
                        Toast.makeText(context, "请输入就诊医院！", Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(dept)){
                        Toast.makeText(context, "请输入就诊科室！", Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(time)){
                        Toast.makeText(context, "请输入就诊时间！", Toast.LENGTH_SHORT).show();
                    }else{
                        // Placeholders live only in the display lists, never in the send lists, so
                        // the count below covers real entries only.
                        enable = false;
                        setViewEdit(enable);

                        // Counts every entry, including server paths that need no upload, because
                        // sendPicList posts a code-10 tick for those too.
                        imgLength = diagnosisImgsSend.size() +
                                        testImgsSend.size() +
                                        ctImgsSend.size() +
                                        otherImgsSend.size();
                        MyLog.e(tag, "imgLength: "+ imgLength);
                        // Resetting here lets a later save start from zero, and clearing the
                        // builders keeps entries from an earlier attempt from being posted twice.
                        countImg = 0;
                        diagnosisImgsUrl.setLength(0);
                        testImgsUrl.setLength(0);
                        ctImgsUrl.setLength(0);
                        otherImgsUrl.setLength(0);
                        // With every send list empty these calls append nothing, so each image
                        // field is posted as an empty string and the update goes out at once.
                        if(imgLength == 0){
                            getImageUrl(diagnosisImgsUrl, diagnosisImgsSend);
                            getImageUrl(testImgsUrl, testImgsSend);
                            getImageUrl(ctImgsUrl, ctImgsSend);
                            getImageUrl(otherImgsUrl, otherImgsSend);
                            updateVisit();
                        }else{
                            //开启动画
                            ProgressDialog.startProgressDialog(context, connectNet, true, tag);
                            MyLog.e(tag, "diagnosisImgsSend: "+ diagnosisImgsSend.toString());
                            // Each category has its own success code, 6 to 9, so its reply reaches
                            // the matching lists; all four share failure code 3.
                            sendPicList(diagnosisImgsSend, diagnosisImgsUrl, 6, 3);
                            MyLog.e(tag, "testImgsSend: "+ testImgsSend.toString());
                            sendPicList(testImgsSend, testImgsUrl, 7, 3);
                            MyLog.e(tag, "ctImgsSend: "+ ctImgsSend.toString());
                            sendPicList(ctImgsSend, ctImgsUrl, 8, 3);
                            MyLog.e(tag, "otherImgsSend: "+ otherImgsSend.toString());
                            sendPicList(otherImgsSend, otherImgsUrl, 9, 3);
                        }
                    }
                }
                break;
            }
            // Shows the entered values and closes without sending anything to the server.
            case R.id.activity_create_visit_record_save:{
                Toast.makeText(context, "提交预约  就诊医院: " + hosEdit.getText() +
                        "，科室: " + deptEdit.getText() +
                        "，时间: " + timeText.getText(), Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
    }

    /**
     * 向云端发送图片
     */
    public void sendPicList(List<String> filePaths, StringBuilder imgsUrl, int sucessId, int failed){
        // Walks one category's entries in order, either passing an entry through as text or
        // starting an upload that reports back on handler with sucessId or failed.
        MyLog.e(tag, "开始上传云");
        File file = null;

        try
        {
            for(int i = 0; i < filePaths.size(); i++)
            {
                file = new File(filePaths.get(i));
                MyLog.e(tag, "i： "+ i);
                // An entry with no local file, such as a server path from getNetImageUrl or a URL
                // from an earlier upload, is appended as-is and counted through code 10.
                if(!file.exists()){
                    imgsUrl.append(filePaths.get(i) + "#");
                    // 已在服务器上的图片不需上传，同样计入已处理数量
                    handler.sendEmptyMessage(10);
                }else{
                    MyLog.e(tag, "文件名： "+ filePaths.get(i));
                    MyLog.e(tag, "文件是否存在： "+ new File(filePaths.get(i)).exists());
                    // The cloud file name is built from the current time, the category and the
                    // position, so files sent in the same time unit get distinct keys.
                    String SAVE_KEY= AppSavePath.getServerMedicalFile(context)+ DateUtil.getLongCurrentTime() + "_" + sucessId + "_" + i + ".png";
                    MyLog.e(tag, "云上文件名： "+ SAVE_KEY);
                    // The policy binds the save key to the configured expiration; the signature
                    // below is computed over the policy joined to the form secret with "&".
                    String policy = UpYunConfigSet.makePolicy(SAVE_KEY, UpYunConfigSet.EXPIRATION,
                            "xh-01");
                    // 根据表单密钥对 policy 进行签名
                    String signature = UpYunConfigSet.signature(policy + "&" + "YOUR_FORM_API_SECRET");
                    Uploader.myUploadFile(context, policy, signature, filePaths.get(i), picName, handler, sucessId, failed);
                }
            }
        } catch (UpYunException e)
        {
            // An UpYunException ends the loop, so later entries in this list are neither uploaded
            // nor counted.
            e.printStackTrace();
        }
    }

    /**
     * 根据返回结果来更新界面数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs before onResume, so whatever path is stored here is already set when refreshData
        // runs.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            // Code 1 is handled as a gallery pick: the returned content URI is resolved to a file
            // path through the media DATA column. A URI with an empty authority is skipped,
            // leaving pathImage unchanged.
            case 1:{
                if(resultCode == RESULT_OK)
                {
                    //获取选中图片的uri
                    Uri uri = data.getData();

                    if(!TextUtils.isEmpty(uri.getAuthority())) {
                        //查询选择图片--多媒体数据库，将返回的uri转换为cursor
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        //返回 没找到选择图片
                        if (null == cursor) {
                            return;
                        }
                        //光标移动至开头，获取图片路径
                        cursor.moveToFirst();
                        // Reads only the first row, since the query asks for a single image.
                        pathImage = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                }
                break;
            }
            // Code 2 is handled as a camera shot: the photo is expected at sdPath plus picName,
            // the name set before the camera started.
            case 2:{
                if (resultCode == RESULT_OK) {
                    MyLog.e(tag, "前面的picName  "+ picName);
                    if(picName == null){
                        //保存文件名为当前时间
                        picName = DateUtil.getStringCurrentTime() + UserInfor.PIC_FORMAT;
                        MyLog.e(tag, "重新设置的picName  "+ picName);
                    }
                    File temp = new File(sdPath + picName);
                    if(temp.exists()){
                        MyLog.e(tag, "temp 存在");
                    }else {
                        MyLog.e(tag, "temp 不存在");
                    }
                    // The path is used even when the file does not exist; its existence is only
                    // logged above.
                    pathImage = temp.getPath();
                    MyLog.e(tag, "mImgs: "+ diagnosisImgs.toString());

                }
                break;
            }
        }
    }

    /**
     * Message codes are the category numbers given in setListAdapter; each case removes the first
     * entry equal to the "path" Bundle value from that category's display and send lists. The
     * lists change in place and no notifyDataSetChanged is called here. imageName is computed only
     * for logging: lastIndexOf(".") + 4 keeps a three-letter extension, so "a/b.png" stays
     * "a/b.png".
     */
    private Handler imageDeleteHandler =new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 0:{
                    MyLog.e(tag,"删除诊断报告图片");
                    String path = msg.getData().getString("path");
                    MyLog.e(tag,"需要删除的图片path："+path);
                    String imageName = path.substring(0, path.lastIndexOf(".") + 4);
                    MyLog.e(tag,"需要删除的图片name："+imageName);
                    MyLog.e(tag,"diagnosisImgs："+diagnosisImgs.toString());
                    MyLog.e(tag,"diagnosisImgs.contains(imageName)："+diagnosisImgs.contains(imageName));
                    diagnosisImgs.remove(path);
                    diagnosisImgsSend.remove(path);
                    break;
                }
                case 1:{
                    MyLog.e(tag,"删除化验单图片");
                    String path = msg.getData().getString("path");
                    MyLog.e(tag,"需要删除的图片path："+path);
                    String imageName = path.substring(0, path.lastIndexOf(".") + 4);
                    MyLog.e(tag,"需要删除的图片name："+imageName);
                    MyLog.e(tag,"testImgs："+testImgs.toString());
                    MyLog.e(tag,"testImgs.contains(imageName)："+testImgs.contains(imageName));
                    testImgs.remove(path);
                    testImgsSend.remove(path);
                    break;
                }
                case 2:{
                    MyLog.e(tag,"删除CT、B超图片");
                    String path = msg.getData().getString("path");
                    MyLog.e(tag,"需要删除的图片path："+path);
                    String imageName = path.substring(0, path.lastIndexOf(".") + 4);
                    MyLog.e(tag,"需要删除的图片name："+imageName);
                    MyLog.e(tag,"ctImgs："+ctImgs.toString());
                    MyLog.e(tag,"ctImgs.contains(imageName)："+ctImgs.contains(imageName));
                    ctImgs.remove(path);
                    ctImgsSend.remove(path);
                    break;
                }
                case 3:{
                    MyLog.e(tag,"删除其他资料图片");
                    String path = msg.getData().getString("path");
                    MyLog.e(tag,"需要删除的图片path："+path);
                    String imageName = path.substring(0, path.lastIndexOf(".") + 4);
                    MyLog.e(tag,"需要删除的图片name："+imageName);
                    MyLog.e(tag,"otherImgs："+otherImgs.toString());
                    MyLog.e(tag,"otherImgs.contains(imageName)："+otherImgs.contains(imageName));
                    otherImgs.remove(path);
                    otherImgsSend.remove(path);
                    break;
                }

            }
        }
    };

    /**
     * 点击图片添加的事件监听
     */
    private OnClickListener itemsOnClick = new OnClickListener(){
        // A fresh picName is set on every click, before the choice is read, so each camera shot
        // gets a new file name; the gallery branch does not use it.
        public void onClick(View v) {
            //隐藏菜单
            if (menuWindow != null) {
                menuWindow.dismiss();
            }
            //保存文件名为当前时间
            picName = DateUtil.getLongCurrentTime() + UserInfor.PIC_FORMAT;
            switch (v.getId()) {
                case R.id.handler_get_pic: {
                    Toast.makeText(context, "相册里面取照片", Toast.LENGTH_SHORT).show();
                    pictureProcess.takePicture();
                    break;
                }

                case R.id.handler_take_pic: {
                    Toast.makeText(context, "拍照", Toast.LENGTH_SHORT).show();
                    // The shot is written to sdPath plus picName, the same path onActivityResult
                    // code 2 rebuilds.
                    pictureProcess.takePhoto(sdPath, picName);
                    break;
                }

                default:
                    break;
            }
        }
    };

    //将新选取的图片加入对应的图片列表
    public void refreshData()
    {
        // Runs on every onResume, so pathImage must be cleared after use, or the same image would
        // be added again on the next resume.
        MyLog.e(tag, "onResume !TextUtils.isEmpty(pathImage)  "+ !TextUtils.isEmpty(pathImage));
        if(!TextUtils.isEmpty(pathImage)){
            allImgPaths.add(pathImage);
            if(flag == 0){
                // Inserted at index 0 so the add placeholder stays last, where gridViewProcess
                // expects it; the send list just gets it appended.
                diagnosisImgs.add(0, pathImage);
                diagnosisImgsSend.add(pathImage);
                diagnosisAdapter.notifyDataSetChanged();
                MyLog.e(tag, "diagnosisImgs: "+ diagnosisImgs.toString());
            }else if(flag == 1){
                testImgs.add(0, pathImage);
                testImgsSend.add(pathImage);
                testAdapter.notifyDataSetChanged();
                MyLog.e(tag, "testImgs: "+ testImgs.toString());
            }else if(flag == 2){
                ctImgs.add(0, pathImage);
                ctImgsSend.add(pathImage);
                ctAdapter.notifyDataSetChanged();
                MyLog.e(tag, "ctImgs: "+ ctImgs.toString());
            }else if(flag == 3){
                otherImgs.add(0, pathImage);
                otherImgsSend.add(pathImage);
                otherAdapter.notifyDataSetChanged();
                MyLog.e(tag, "otherImgs: "+ otherImgs.toString());
            }

            // Cleared even when flag matched no category.
            pathImage = null;
        }


    }

    /**
     * umeng统计使用
     */
    @Override
    protected void onPause()
    {
        // onPageEnd and onPause pair with onPageStart and onResume below, using the same tag as
        // the page name.
        super.onPause();
        MyLog.e("umeng", "统计onPause： "+ tag);
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    /**
     * umeng统计使用
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MyLog.e("umeng", "统计onResume： "+ tag);
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
        MyLog.e(tag, "onResume");
        // Because onActivityResult runs before onResume, an image picked just now is already in
        // pathImage when this call runs.
        refreshData();
    }
}
