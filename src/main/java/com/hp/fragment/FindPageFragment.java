/*
 * Builds the Find tab, a grid of tappable entries that each open a content screen, and when its
 * view is first built it refreshes three lookup tables (provinces with cities, disease kinds,
 * tumor kinds) from the server into the local database. onCreateView reads each table's saved
 * last-update stamp, or uses an empty string when the table is empty, and sends it with the
 * request. Replies come back through one Handler keyed by message code. Each parser writes rows
 * and a new stamp only when the server's stamp differs from the one sent. onClick maps each entry
 * id to a target activity.
 */
package com.hp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.ActivityListActivity;
import com.hp.activity.AnticancerStarActivity;
import com.hp.activity.ClinicalCollectionActivity;
import com.hp.activity.DoctorInterviewActivity;
import com.hp.activity.EatActivity;
import com.hp.activity.FolkPrescriptionActivity;
import com.hp.activity.HosDoctorActivity;
import com.hp.activity.LoginActivity;
import com.hp.activity.PrivateCustomActivity;
import com.hp.activity.RecommendDietActivity;
import com.hp.activity.RecommendReadActivity;
import com.hp.activity.TumorAnswerActivity;
import com.hp.activity.TumorEncyclopediaActivity;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.database.DatabaseUtils;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.ProvinceCityModel;
import com.hp.model.TumorModel;
import com.hp.utils.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPageFragment extends LazyFragment implements View.OnClickListener{
	private String tag = "FindPageFragment";
	private Context context;
	private View view;
	private PullToRefreshScrollView scrollView;
	private View relaxLayout;
	private View eatLayout;
	private View docHosLayout;
	private View canDoLayout;
	private View tumorEncyclopediaLayout;
	private View personalSchemeLayout;
	private View folkPrescriptLayout;
	private View tumorAnswerLayout;
	private View recommendReadLayout;
	private View clinicalCollectionLayout;
	private View doctorInterviewLayout;
	private View anticancerStarLayout;
	private View todayDietLayout;
	private View offlineActivityLayout;
	private ProvinceCityModel provinceModel;
	private ArrayList<ProvinceCityModel> provinceModels;
	private ArrayList<ProvinceCityModel> cityModels;
	/**
	 * Scratch holders for the disease and tumor parsers; each loop iteration assigns a new model
	 * here and then adds it to the matching list, so the lists own the data and these fields end
	 * up pointing at the last item.
	 */
	ProvinceCityModel diseaseModel;
	ArrayList<ProvinceCityModel> diseaseModels;
	TumorModel tumorModel;
	ArrayList<TumorModel> tumorModels;
	private DatabaseUtils dbUtil;
    private ConnectNet connectNet;
    private ProvinceCityModel cityModel;
    private boolean isPrepared;// 标志位，标志已经初始化完成
    private boolean cityPrepared;// 标志位，标志已经初始化完成
    private boolean diseasePrepared;// 标志位，标志已经初始化完成
    /**
     * Same role for the tumor list: set true by handler code 4 after a parse and cleared by code
     * 5.
     */
    private boolean tumorPrepared;
    /**
     * Last-update stamps sent as the last_update request parameter and later compared with the
     * stamp in each reply; an empty string means the local table had no rows when the request was
     * built.
     */
    private String cityLastUpdate;
    private String diseaseLastUpdate;
    private String tumorLastUpdate;
    /**
     * Page name reported to MobclickAgent in onResume and onPause; the start and end calls must
     * use the same name so they pair up.
     */
    private String mainPage = "FindPage";    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The hosting activity is kept as the Context for the database helper, the network helper,
		// stored preferences, toasts and intents; it is taken in onCreate, so it is only valid
		// while the fragment is attached.
		context = getActivity();
		dbUtil = new DatabaseUtils(context);
		//连接网络接口
        connectNet = new ConnectNet(context);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is cached, so listener wiring, the three network requests and lazyLoad
		// happen only on the first call; later calls return the same view, which onDestroyView
		// detaches from its old parent.
		if(view == null){
            
			view = inflater.inflate(R.layout.find_page_fragment, container,false);
			scrollView = (PullToRefreshScrollView) view.findViewById(R.id.find_page_scrollview);
			// Pull-to-refresh is turned off, so the PullToRefreshScrollView acts as a plain scroll
			// view here.
			scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			
			eatLayout = (View) view.findViewById(R.id.find_page_eat_layout);
			eatLayout.setOnClickListener(this);
			
			folkPrescriptLayout = (View) view.findViewById(R.id.find_page_folk_prescription_layout);
			folkPrescriptLayout.setOnClickListener(this);
			
			docHosLayout = (View) view.findViewById(R.id.find_page_doctor_hos_layout);
			docHosLayout.setOnClickListener(this);
			
			personalSchemeLayout = (View) view.findViewById(R.id.find_page_personal_scheme_layout);
			personalSchemeLayout.setOnClickListener(this);
			
			tumorAnswerLayout = (View) view.findViewById(R.id.find_page_tumor_answer_layout);
			tumorAnswerLayout.setOnClickListener(this);
			
			tumorEncyclopediaLayout = (View) view.findViewById(R.id.find_page_tumor_encyclopedia_layout);
			tumorEncyclopediaLayout.setOnClickListener(this);
			
			offlineActivityLayout = (View) view.findViewById(R.id.find_page_offline_activity_layout);
			offlineActivityLayout.setOnClickListener(this);
			
			recommendReadLayout = (View) view.findViewById(R.id.find_page_recommend_read_layout);
			recommendReadLayout.setOnClickListener(this);
			
			clinicalCollectionLayout = (View) view.findViewById(R.id.find_page_clinical_collection_layout);
			clinicalCollectionLayout.setOnClickListener(this);
			
			doctorInterviewLayout = (View) view.findViewById(R.id.find_page_doctor_interview_layout);
			doctorInterviewLayout.setOnClickListener(this);
			
			anticancerStarLayout = (View) view.findViewById(R.id.find_page_anticancer_star_layout);
			anticancerStarLayout.setOnClickListener(this);
			
			todayDietLayout = (View) view.findViewById(R.id.find_page_today_diet_layout);
			todayDietLayout.setOnClickListener(this);
			
			relaxLayout = (View) view.findViewById(R.id.find_page_relax_layout);
			relaxLayout.setOnClickListener(this);
			
			canDoLayout = (View) view.findViewById(R.id.find_page_can_do_layout);
			canDoLayout.setOnClickListener(this);
				
			// isPrepared must be true before lazyLoad runs, because lazyLoad tests it together
			// with the isVisible flag inherited from LazyFragment.
			isPrepared = true;
			
			MyLog.e(tag, "lazyLoad  ");
			MyLog.e(tag, "cityPrepared  "+cityPrepared);
			MyLog.e(tag, "diseasePrepared  "+diseasePrepared);
            MyLog.e(tag, "tumorPrepared  "+tumorPrepared);
            
            // A true flag means an earlier reply was already parsed, so the request is skipped.
            if (!cityPrepared) {
                //省市区域lastupdate
                boolean ifHaveData = dbUtil.checkProvinceInfor();
                MyLog.e(tag, "省份是否有数据: "+ifHaveData);
                // With local rows present, the saved stamp is sent; with none, an empty stamp is
                // sent instead, so the stored stamp cannot block reloading an empty table.
                if (ifHaveData) {
                    cityLastUpdate = UserInfor.getCityLastUpdate(context);
                }else {
                    cityLastUpdate = "";
                }
                // The request is asynchronous; its reply arrives later as handler message 0 or 1,
                // and the disease and tumor requests below are sent without waiting for it.
                getCitys();
            }
            
          //疾病种类lastupdate
            if (!diseasePrepared) {
                //疾病种类lastupdate
                boolean ifHaveData = dbUtil.checkDiseaseInfor();
                MyLog.e(tag, "疾病是否有数据: "+ifHaveData);
                if (ifHaveData) {
                    diseaseLastUpdate = UserInfor.getDiseaseLastUpdate(context);
                }else {
                    diseaseLastUpdate = "";
                }
                getDiseaseKinds();
            }
            
            //肿瘤种类lastupdate
            if (!tumorPrepared) {
                //肿瘤种类lastupdate
                boolean ifHaveData = dbUtil.checkTumorInfor();
                MyLog.e(tag, "疾病是否有数据: "+ifHaveData);
                if (ifHaveData) {
                    tumorLastUpdate = UserInfor.getTumorLastUpdate(context);
                }else {
                    tumorLastUpdate = "";
                }
                getTumorList();
            }
            // Runs after all three requests have been sent.
            lazyLoad();
        }
        return view;
	}
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }
    @Override
    protected void lazyLoad() {
        MyLog.e(tag, "!isPrepared: "+(!isPrepared));
        MyLog.e(tag, "!isVisible: "+(!isVisible));
        if (!isPrepared||!isVisible) {
        	
        }

    }

    //获取疾病种类
    public void getDiseaseKinds() {
        String url = UrlConfig.getDiseaseListUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("last_update", diseaseLastUpdate);
        // The last two arguments are the message codes the handler switches on: 2 carries the JSON
        // reply and leads to getDiseaseJsonData, 3 clears diseasePrepared.
        connectNet.accessNetwork(1, url, params, handler, 2, 3);
    }
    
    //获取肿瘤种类
    public void getTumorList() {
        String url = UrlConfig.getTumorListUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("last_update", tumorLastUpdate);
        // Reply codes 4 and 5 route to getTumorJsonData or clear tumorPrepared, mirroring the
        // disease request.
        connectNet.accessNetwork(1, url, params, handler, 4, 5);
    }

    //=================================状态返回========================================
    private Handler handler = new Handler() {
        // Created with the no-argument Handler constructor while the fragment is set up, so it is
        // bound to that thread's Looper and messages are handled on it; parsing and database
        // inserts therefore run there too.
        public void handleMessage(Message msg) {
            // Even codes are the three success paths and odd codes the matching failure paths: 0/1
            // cities, 2/3 diseases, 4/5 tumors.
            switch (msg.what) {
			case 0:
			    // A success message with a null obj is ignored and leaves the flag unchanged, so
			    // the request will be sent again the next time the view is built.
			    if (msg.obj != null) {
                    JSONObject response = (JSONObject)msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    getJsonData(response);
                    cityPrepared = true;
                }
			    break;
			case 1:
			    // Clearing the flag lets the next fresh view build retry the city request.
			    cityPrepared = false;
			    break;
			    //疾病
			case 2:
			    if (msg.obj != null) {
			        JSONObject response = (JSONObject)msg.obj;
			        MyLog.e(tag, "response  " + response.toString());
			        getDiseaseJsonData(response);
			        diseasePrepared = true;
			    }
			    break;
			case 3:
			    diseasePrepared = false;
			    break;
			case 4:
			    //肿瘤
                if (msg.obj != null) {
                    JSONObject response = (JSONObject) msg.obj;
                    MyLog.e(tag, "response  " + response.toString());
                    getTumorJsonData(response);
                    tumorPrepared = true;
                }
                break;
            case 5:
                tumorPrepared = false;
                break;
            default:
                break;
            }
        };
    };
    
    //获取json数据    
    public void getTumorJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getTumorJsonData  ");
        
        // A new list per call, so rows from an earlier reply are never inserted twice.
        tumorModels = new ArrayList<TumorModel>();
        //获取response中的json对象
        try {
            // The reply is expected as {data: {last_update, list: [{column_id, column_text},
            // ...]}}; a missing key throws JSONException and the catch below drops the whole
            // reply.
            JSONObject resultJson = jsonObject.getJSONObject("data");
            String isUpdate = resultJson.getString("last_update");
            //该状态为否更新库，有更新
            if (!tumorLastUpdate.equals(isUpdate)) {
                //写入最后更新时间
                UserInfor.setTumorLastUpdate(context, isUpdate);
                
                // Reached only when the stamps differ. Example: sent "A", reply "A" means nothing
                // is stored; sent "A", reply "B" stores "B" and then rebuilds the rows from list.
                JSONArray arrayJsonArray = resultJson.getJSONArray("list");
                for (int i = 0; i < arrayJsonArray.length(); i++) {
                    // opt returns null for a non-object entry, and the cast keeps that null.
                    JSONObject jsonObject1 = (JSONObject)arrayJsonArray.opt(i);
                    MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
                    tumorModel = new TumorModel();
                    tumorModel.setTumorName(jsonObject1.getString("column_text"));
                    tumorModel.setTumorId(jsonObject1.getString("column_id"));
                    MyLog.e(tag, "column_id  " + jsonObject1.getString("column_id"));
                    MyLog.e(tag, "column_text  " + jsonObject1.getString("column_text"));
                    tumorModels.add(tumorModel);
                }
                // An empty list writes the new stamp but inserts no rows.
                if (tumorModels.size() > 0) {
                    dbUtil.insertTumorInfoDB(tumorModels);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
  //获取json数据    
    public void getDiseaseJsonData(JSONObject jsonObject) {
        MyLog.e(tag, "getDiseaseJsonData  ");
        
        // Disease kinds reuse ProvinceCityModel: name holds text and provinceId holds illness_id.
        diseaseModels = new ArrayList<ProvinceCityModel>();
        //获取response中的json对象
        try {
            // Same envelope as the tumor reply, except each list item carries illness_id and text.
            JSONObject resultJson = jsonObject.getJSONObject("data");
            String isUpdate = resultJson.getString("last_update");
            //该状态为否更新库，有更新
            if (!diseaseLastUpdate.equals(isUpdate)) {
                //写入最后更新时间
                UserInfor.setDiseaseLastUpdate(context, isUpdate);
                
                JSONArray arrayJsonArray = resultJson.getJSONArray("list");
                for (int i = 0; i < arrayJsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject)arrayJsonArray.opt(i);
                    MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
                    diseaseModel = new ProvinceCityModel();
                    diseaseModel.setName(jsonObject1.getString("text"));
                    diseaseModel.setProvinceId(jsonObject1.getString("illness_id"));
                    MyLog.e(tag, "column_id  " + jsonObject1.getString("illness_id"));
                    MyLog.e(tag, "column_text  " + jsonObject1.getString("text"));
                    diseaseModels.add(diseaseModel);
                }
                if (diseaseModels.size() > 0) {
                    dbUtil.insertDiseaseInfoDB(diseaseModels);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	//获取省市区数据
	public void getCitys(){
	    String url = UrlConfig.getCityListUrl;
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("last_update", cityLastUpdate);
	    connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}
    
	public void getJsonData(JSONObject jsonObject){
	    MyLog.e(tag, "getJsonData  ");
	    
	    // Both lists are rebuilt per call; provinces and cities are collected separately and
	    // inserted into separate tables.
	    provinceModels = new ArrayList<ProvinceCityModel>();
	    cityModels = new ArrayList<ProvinceCityModel>();
	    //获取response中的json对象
        try {
            JSONObject resultJson = jsonObject.getJSONObject("data");
            // When this stamp equals cityLastUpdate the whole block is skipped; otherwise it is
            // saved before the list is parsed.
            String isUpdate = resultJson.getString("last_update");
            
            //该状态为否更新库，有更新
            if (!cityLastUpdate.equals(isUpdate)) {
                //写入最后更新时间
                UserInfor.setCityLastUpdate(context, isUpdate);
                
                JSONArray arrayJsonArray = resultJson.getJSONArray("list");
                for (int i = 0; i < arrayJsonArray.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject)arrayJsonArray.opt(i);
                    MyLog.e(tag, "jsonObject1  "+jsonObject1.toString());
                    
                    // Each province item nests its own citys array of {cityid, cityname}.
                    JSONArray cityJsonArray = jsonObject1.getJSONArray("citys");
                    
                    provinceModel = new ProvinceCityModel();
                    provinceModel.setName(jsonObject1.getString("provincename"));
                    provinceModel.setProvinceId(jsonObject1.getString("provinceid"));
                    
                    MyLog.e(tag, "provinceid  "+jsonObject1.getString("provinceid"));
                    MyLog.e(tag, "provincename  "+jsonObject1.getString("provincename"));
                    
                    provinceModels.add(provinceModel);
                    
                    for (int j = 0; j < cityJsonArray.length(); j++) {
                        JSONObject jsonObject2 = (JSONObject)cityJsonArray.opt(j);
                        MyLog.e(tag, "jsonObject2  "+jsonObject2.toString());
                        cityModel = new ProvinceCityModel();
                        cityModel.setName(jsonObject2.getString("cityname"));
                        cityModel.setCityId(jsonObject2.getString("cityid"));
                        // Each city is tagged with its parent's provinceid, which links the two
                        // tables. Example: one province with two cities gives provinceModels size
                        // 1 and cityModels size 2, each city carrying that province's id.
                        cityModel.setProvinceId(jsonObject1.getString("provinceid"));
                        
                        MyLog.e(tag, "cityid  "+jsonObject2.getString("cityid"));
                        MyLog.e(tag, "cityname  "+jsonObject2.getString("cityname"));
                        MyLog.e(tag, "provinceid  "+jsonObject1.getString("provinceid"));
                        
                        cityModels.add(cityModel);
                    }
                    
                }
                // Cities are inserted only together with provinces; a reply with no provinces
                // writes neither table.
                if (provinceModels.size()>0) {
                    dbUtil.insertProvinceInfoDB(provinceModels);
                    dbUtil.insertCityInfoDB(cityModels);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
    @Override
    public void onResume() {
        // Marks the start of the page view in MobclickAgent; it is paired with onPageEnd in
        // onPause.
        super.onResume();
        // umeng统计
        MyLog.e("umeng", "统计onPause： "+tag);
        // umeng统计
        MobclickAgent.onPageStart(mainPage);
    }
    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： "+tag);
        // umeng统计
        MobclickAgent.onPageEnd(mainPage);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any shared progress dialog through the static ProgressDialog helper.
        ProgressDialog.stopProgressDialog();
        // The cached view may be returned again by onCreateView, and Android throws
        // IllegalStateException when a view that still has a parent is added again, so it is
        // detached here.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.find_page_personal_scheme_layout://个性化方案
			MyLog.e(tag, "个性化方案");
			// user_activity_switch is set to 2 before the login check, so it is already set
			// whether the user lands on PrivateCustomActivity or on LoginActivity.
			UserInfor.user_activity_switch = 2;
			boolean isLogin = UserInfor.getIsLogin(context);
			// A logged-out user is sent to LoginActivity with a toast, and the intent still
			// carries the same title extra.
			if (isLogin) {
                intent = new Intent(context,PrivateCustomActivity.class);
            }else {
                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                intent = new Intent(context,LoginActivity.class);
            }
			// Each target below receives its screen title through the "title" extra.
			intent.putExtra("title", "个性化方案");
			startActivity(intent);
			break;
		case R.id.find_page_doctor_hos_layout://医生医院
			MyLog.e(tag, "医生医院");
			intent = new Intent(context,HosDoctorActivity.class);
			intent.putExtra("title", "医生医院");
			startActivity(intent);
			break;
		case R.id.find_page_tumor_encyclopedia_layout://肿瘤百科
			MyLog.e(tag, "肿瘤百科");
			intent = new Intent(context,TumorEncyclopediaActivity.class);
			intent.putExtra("title", "肿瘤百科");
			startActivity(intent);
			break;
		case R.id.find_page_eat_layout://能不能吃
			MyLog.e(tag, "能不能吃");
			// This target is started without a title extra.
			intent = new Intent(context,EatActivity.class);
			startActivity(intent);
			break;
		case R.id.find_page_folk_prescription_layout://小偏方
			MyLog.e(tag, "小偏方");
			intent = new Intent(context,FolkPrescriptionActivity.class);
			intent.putExtra("title", "小偏方");
			startActivity(intent);
			break;
		case R.id.find_page_tumor_answer_layout://肿瘤问答
            MyLog.e(tag, "肿瘤问答");
            intent = new Intent(context,TumorAnswerActivity.class);
            intent.putExtra("title", "肿瘤问答");
            startActivity(intent);
            break;
		case R.id.find_page_recommend_read_layout://推荐阅读
            MyLog.e(tag, "推荐阅读");
            intent = new Intent(context,RecommendReadActivity.class);
            intent.putExtra("title", "推荐阅读");
            startActivity(intent);
            break;
		case R.id.find_page_doctor_interview_layout://名医访谈
            MyLog.e(tag, "名医访谈");
            intent = new Intent(context,DoctorInterviewActivity.class);
            intent.putExtra("title", "名医访谈");
            startActivity(intent);
            break;
		case R.id.find_page_anticancer_star_layout://抗癌明星
            MyLog.e(tag, "抗癌明星");
            intent = new Intent(context,AnticancerStarActivity.class);
            intent.putExtra("title", "抗癌明星");
            startActivity(intent);
            break;
		case R.id.find_page_today_diet_layout://推荐食谱
            MyLog.e(tag, "推荐食谱");
            intent = new Intent(context,RecommendDietActivity.class);
            intent.putExtra("title", "推荐食谱");
            startActivity(intent);
            break;
		case R.id.find_page_offline_activity_layout://线下活动
            MyLog.e(tag, "线下活动");
            intent = new Intent(context,ActivityListActivity.class);
            intent.putExtra("title", "线下活动");
            startActivity(intent);
            break;
		case R.id.find_page_clinical_collection_layout://临床征集
            MyLog.e(tag, "临床征集");
            intent = new Intent(context,ClinicalCollectionActivity.class);
            intent.putExtra("title", "临床征集");
            startActivity(intent);
            break;
		case R.id.find_page_relax_layout://放松音乐
		    MyLog.e(tag, "放松音乐");
            
            break;
		case R.id.find_page_can_do_layout://能不能做
		    MyLog.e(tag, "能不能做");
            
            break;

		default:
			break;
		}
	}
}
