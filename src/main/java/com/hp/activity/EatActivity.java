/*
 * Shows a grid of food categories fetched from the server and lets the user open one category or
 * run a text search, both by launching FoodActivity. onCreate builds the views with an empty list
 * bound to the adapter, then requests the categories. The response arrives on the handler, which
 * parses it into that same list and refreshes the grid. onResume and onPause bracket each visible
 * period with analytics page calls.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.adapter.EatItemAdapter;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.ServicePageModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吃什么好
 *
 */
public class EatActivity extends Activity implements View.OnClickListener{

	/**
	 * Log tag and analytics page name; onResume and onPause pass the same value, so page start and
	 * end calls pair up.
	 */
	private String tag = "EatActivity";
	
	private Context context;
	private GridView gridView;
	/**
	 * Backing list shared by the adapter, the grid click listener and the JSON parser. It is
	 * created once in initView and afterwards only changed in place, so the adapter keeps seeing
	 * the same instance.
	 */
	private ArrayList<ServicePageModel> eatModels;
	private EatItemAdapter eatItemAdapter;
	private ServicePageModel model;
	private ConnectNet connectNet;
	
	private EditText editText;
	private Button searchBtn;
	private View includeView;
	private TextView includeTitle;
    private ImageView rightImageView;
	private Intent intent;
	private String content;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eat);
		context = this;
		connectNet = new ConnectNet(context);
		initView();
		// Reset after initView; on each press, the search branch of onClick overwrites it from the
		// edit text.
		content = "";
		getFoodKinds();
		
	}
	
	public void initView(){
		
		includeView = (View) findViewById(R.id.activity_eat_common_title);
	    includeTitle = (TextView) includeView.findViewById(R.id.common_title_text);
	    includeTitle.setText("吃什么好");
	    rightImageView = (ImageView) includeView.findViewById(R.id.common_left_img);
	    rightImageView.setVisibility(View.VISIBLE);
	    rightImageView.setImageResource(R.drawable.back);
	    rightImageView.setOnClickListener(this);
		
	    editText = (EditText) findViewById(R.id.activity_eat_edit);
	    searchBtn = (Button) findViewById(R.id.activity_eat_searchBtn);
	    searchBtn.setOnClickListener(this);
	    gridView = (GridView) findViewById(R.id.activity_eat_gridview);
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Grid positions map one to one onto eatModels, so the clicked category's id and
				// title go to FoodActivity as columnId and title.
				int columnId = eatModels.get(position).getId();
				String title = eatModels.get(position).getTitle();
				intent = new Intent(context,FoodActivity.class);
				intent.putExtra("columnId", columnId);
				intent.putExtra("title", title);
				startActivity(intent);
			}
	    	
		});
        // Starts empty, so the grid shows nothing until the category response fills it.
        eatModels = new ArrayList<ServicePageModel>();
		MyLog.e(tag, "servicePageModels: "+eatModels.toString());
		eatItemAdapter = new EatItemAdapter(context, eatModels);
		gridView.setAdapter(eatItemAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_eat_searchBtn:
		
			// Trimmed, so input of only spaces counts as empty and shows the toast instead of a
			// search. A search sends search_content rather than columnId to the same FoodActivity.
			content = editText.getText().toString().trim();
			if(null!=content&&content.length()>0){
				intent = new Intent(context, FoodActivity.class);
				intent.putExtra("title", "搜索结果");
				intent.putExtra("search_content", content);
				startActivity(intent);
			}else{
				Toast.makeText(context, "请输入搜索条件", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.common_left_img:
			finish();
		break;
		default:
			break;
		}
		
	}
	
    public void getTestData(){
		
		if(eatModels!=null&&eatModels.size()!=0){
			eatModels.clear();
		}
		model = new ServicePageModel();
		model.setImgUrl("");
		model.setTitle("谷类");
		eatModels.add(model);

		model = new ServicePageModel();
		model.setImgUrl("");
		model.setTitle("菌类");
		eatModels.add(model);

		model = new ServicePageModel();
		model.setImgUrl("");
		model.setTitle("主食类");
		eatModels.add(model);
		
		model = new ServicePageModel();
		model.setImgUrl("");
		model.setTitle("面食");
		eatModels.add(model);

		model = new ServicePageModel();
		model.setImgUrl("");
		model.setTitle("肉类");
		eatModels.add(model);
		
		eatItemAdapter.notifyDataSetChanged();
	} 
    
    /**
     * Requests the category list with type set to 1. The two trailing arguments match the codes
     * the handler switches on: 0 for a response and 1 for failure.
     */
    public void getFoodKinds(){
    	
        String url = UrlConfig.getHomeOtherInforUrl;
  	    Map<String, String> params = new HashMap<String, String>();
  	    params.put("type", String.valueOf(1));
  	    connectNet.accessNetwork(1, url, params, handler, 0,1);
  	    
    }
    
    /**
     * Appends one entry per element of the data array, reading column_id, column_text and
     * column_icon. It neither clears the list nor refreshes the adapter; the handler refreshes
     * after it returns. A JSONException on a missing key ends the loop, and entries already added
     * stay in the list.
     */
    public void getHomeOtherJsonData(JSONObject jsonObject){
		MyLog.e(tag, "getHomeOtherJsonData  ");
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  "+jsonObject2.toString());
				model = new ServicePageModel();
			    model.setId(jsonObject2.getInt("column_id"));  
				model.setTitle(jsonObject2.getString("column_text"));
				model.setImgUrl(jsonObject2.getString("column_icon"));
				eatModels.add(model);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Created while the activity is being constructed, so it runs on the main thread's looper. For
	 * what 0, obj carries the parsed JSON object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + jsonObject.toString());
					getHomeOtherJsonData(jsonObject);
					// Refreshing after parsing makes the grid redraw once with the whole list.
					eatItemAdapter.notifyDataSetChanged();
					
				}
				break;
			case 1:
				Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
				break;
	
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onResume： "+tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： "+tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
	
}
