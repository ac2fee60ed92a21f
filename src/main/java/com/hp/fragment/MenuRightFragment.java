/*
 * Shows a paged, pull-to-refresh list of messages loaded from the server and opens a detail screen
 * for the tapped message. Requests go through ConnectNet, which answers on the handler field with
 * code 0 or 1 for the list and 2 or 3 for a read-status update. Pull-down and refreshData reset
 * paging and replace the list, while pull-up sends the last shown message id and appends to it.
 * messageList backs the adapter, and currentPosition carries the tapped row from the click to the
 * status reply.
 */
package com.hp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hp.SunshineDoctor.R;
import com.hp.activity.AppointRecordDetailActivity;
import com.hp.activity.QuestionDetailActivity;
import com.hp.adapter.MenuRightMessageAdapter;
import com.hp.config.UrlConfig;
import com.hp.config.UserInfor;
import com.hp.http.ConnectNet;
import com.hp.log.MyLog;
import com.hp.model.MessageModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuRightFragment extends LazyFragment {
	private View mView;
	private PullToRefreshListView pullToRefreshView;
	private MenuRightMessageAdapter menuRightAdapter;
	private Context context;
	private ArrayList<MessageModel> messageList;
	private String tag = "MenuRightFragment";
	private String mainPage = "MenuRightPage";
	private ConnectNet connectNet;
	private int totalNumber;
	private int totalPage;
	/**
	 * This is the page requested next; it is reset to 1 on refresh and then overwritten by the
	 * page number the server returns in "p".
	 */
	private int currentPage = 1;
	/**
	 * When true the next successful response replaces messageList, and when false it is appended,
	 * as for pull-up loading.
	 */
	private boolean update = true;
	private boolean isPrepared;
	private MessageModel model;
	/**
	 * Sent as lasted_id, it is 0 on a refresh and otherwise the id of the last item in the
	 * adapter.
	 */
	private int lastMessageId;
	/**
	 * Holds the row position of the last click, header offset included, and the status reply uses
	 * it to pick the row to mark read.
	 */
	private int currentPosition;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取消息列表成功
				MyLog.e(tag, "访问已经结束回复的问答列表成功 handleMessage 0");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// On success the list is rebuilt or extended, the adapter notified, and the
					// pull mode set from the returned page counts.
					getMessagesRecordData(response);
					updateListAdapter();
					setLoadEnable(currentPage, totalNumber, totalPage);
				}
				break;
			case 1:// 获取消息列表失败
				MyLog.e(tag, "访问正在回复的信息列表失败 handleMessage 1");
				// The adapter is still refreshed on failure so that the pull-to-refresh animation
				// ends.
				updateListAdapter();
				break;
			case 2:// 设置消息状态成功
				MyLog.e(tag, "设置消息状态成功 handleMessage 2");
				if (msg.obj != null) {
					JSONObject response = (JSONObject) msg.obj;
					MyLog.e(tag, "response  " + response.toString());
					// Uses the position saved at click time, so for a tap at position 3 the entry
					// at index 2 gets state 1; if another row was tapped before this reply
					// arrives, that newer row is the one marked.
					messageList.get(currentPosition - 1).setMessageState(1);
					updateListAdapter();
				}
				break;
			case 3:// 设置消息状态失败
				MyLog.e(tag, "设置消息状态失败 handleMessage 3");
				break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Built once here, and getMessages replaces it with a fresh instance on every list
		// request.
		connectNet = new ConnectNet(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			initView(inflater, container);
		}
		return mView;
	}

	/**
	 * 初始化控件
	 * 
	 * @param inflater
	 * @param container
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.activity_main_right, container, false);
		pullToRefreshView = (PullToRefreshListView) mView
				.findViewById(R.id.menu_right_list);
		messageList = new ArrayList<MessageModel>();
		// Adapter and fragment share one list instance, so entries added by getMessagesRecordData
		// show after notifyDataSetChanged.
		menuRightAdapter = new MenuRightMessageAdapter(context, messageList);
		pullToRefreshView.setAdapter(menuRightAdapter);

		initPullToRefreshView();
		// 加载模式
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag,
						"下拉刷新 Header  " + refreshView.isShownHeader());
				// Does the same reset as refreshData: page 1, no last id, and replace rather than
				// append.
				update = true;
				currentPage = 1;
				lastMessageId = 0;
				getMessages();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				MyLog.e(tag,
						"上拉加载 Footer  " + refreshView.isShownFooter());
				// The last adapter item's id tells the server where to continue, and the result is
				// appended because update is false.
				lastMessageId = menuRightAdapter.getItem(
						menuRightAdapter.getCount() - 1).getMessageId();
				update = false;
				getMessages();
			}

		});
		pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			  
            @Override  
            public void onItemClick(AdapterView<?> arg0, View view, int position,  
                    long id) {  
            	currentPosition = position;
            	// Click positions count the refresh header row, so position - 1 indexes
            	// messageList; a tap at position 1 reads element 0.
            	int messId = messageList.get(position - 1).getMessageId(); 
            	// Only messages in state 2 trigger a request for state 1, and the list entry
            	// itself changes only when the handler receives code 2.
            	if (messageList.get(position - 1).getMessageState() == 2) {
            		updateMessageStatus(messId, 1);
            	}
            	
            	MyLog.e(tag, "list.position: " + (position - 1));
            	MyLog.e(tag, "MessageId: " + messageList.get(position - 1).getMessageId());
            	int messageType = messageList.get(position - 1).getMessageType();
            	MyLog.e(tag, "MessageType: " + messageList.get(position - 1).getMessageType());
            	int typeId = messageList.get(position - 1).getMessageDetailId();
            	MyLog.e(tag, "MessageDetailId: " + messageList.get(position - 1).getMessageDetailId());
            	// Types 1 and 4 both open QuestionDetailActivity and differ only in questionType
            	// (1 or 2), type 2 opens the appointment detail with appointId, and type 3 or any
            	// other value opens nothing.
            	if (messageType == 1) {
            		// 去问答详情页面 问题
            		Intent intent = new Intent(context, QuestionDetailActivity.class);
            		intent.putExtra("questionId", typeId);// 设置ID
            		intent.putExtra("questionType", 1);// 页面类型，另一个不同
					startActivity(intent);
				} else if (messageType == 2) {
					// 去预约详情页面
					Intent intent = new Intent(context, AppointRecordDetailActivity.class);
					intent.putExtra("appointId", typeId);// 设置ID
					startActivity(intent);
				} else if (messageType == 3) {
				} else if (messageType == 4) {
					// 去问答详情页面 医生回复
					Intent intent = new Intent(context, QuestionDetailActivity.class);
            		intent.putExtra("questionId", typeId);// 设置ID
            		intent.putExtra("questionType", 2);// 页面类型，另一个不同
					startActivity(intent);
				}
				
            }  
        });
		isPrepared = true;
		lazyLoad();
	}

	private void initPullToRefreshView() {
		ILoadingLayout startLabels = pullToRefreshView.getLoadingLayoutProxy(
				true, false);// 刷新
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放开始刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefreshView.getLoadingLayoutProxy(
				false, true);// 加载
		endLabels.setPullLabel("加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 加载时
		endLabels.setReleaseLabel("释放开始加载...");// 上拉达到一定距离时，显示的提示
	}
	
	/**
	 * 设置消息状态
	 * @param messId
	 * @param status
	 */
	public void updateMessageStatus(int messId, int status) {
		String url = UrlConfig.updateMessageStatusUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mess_id", String.valueOf(messId));
		params.put("status", String.valueOf(status));
		// Reply codes 2 and 3 send this result to the status branches of the handler rather than
		// the list branches.
		connectNet.accessNetwork(1, url, params, handler, 2, 3);
	}
	
	public void refreshData() {
		update = true;
		currentPage = 1;
		lastMessageId = 0;
		getMessages();
	}
	
	/**
	 * 网络请求获取数据
	 */
	public void getMessages() {
		String url = UrlConfig.getMessagesUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("p", String.valueOf(currentPage));
		params.put("ps", String.valueOf(UserInfor.PAGE_ITEM_COUNT));
		params.put("lasted_id", String.valueOf(lastMessageId));
		connectNet = new ConnectNet(context);
		connectNet.accessNetwork(1, url, params, handler, 0, 1);
	}

	public void getMessagesRecordData(JSONObject jsonObject) {
		MyLog.e(tag, "getJsonData  ");
		// Old entries are dropped only for a refresh and only before parsing, so a refresh whose
		// body fails to parse leaves the list empty or partly filled.
		if (messageList != null) {
			if (messageList.size() != 0) {
				if (update) {
					messageList.clear();
					MyLog.e(tag, "questionList.clear()");
				}
			}
		}
		MyLog.e(tag, "questionList.size: " + messageList.size());

		try {
			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			MyLog.e(tag, "jsonObject1  " + jsonObject1.toString());
			// Totals and the current page are stored before the items are read, and setLoadEnable
			// uses them right after this returns.
			totalNumber = jsonObject1.getInt("total_num");
			totalPage = jsonObject1.getInt("total_page");
			currentPage = jsonObject1.getInt("p");
			JSONArray jsonArray = jsonObject1.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				// A missing key throws JSONException and ends the loop, while items added before
				// it stay in the list.
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				MyLog.e(tag, "jsonObject2  " + jsonObject2.toString());
				model = new MessageModel();
				model.setMessageId(jsonObject2.getInt("mess_id"));
				model.setMessageDetailId(jsonObject2.getInt("type_id"));
				model.setMessageType(jsonObject2.getInt("mess_type"));
				model.setMessageContent(jsonObject2.getString("mess_content"));
				model.setMessageTime(jsonObject2.getString("push_time"));
				model.setMessageState(jsonObject2.getInt("mess_is_read"));
				messageList.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLoadEnable(int currentPage, int totalNumber, int totalPage) {
		// More pages remain while currentPage < totalPage, so page 2 of 5 enables both pull
		// directions and page 5 of 5 leaves only pull-down refresh.
		if (currentPage < totalPage) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			MyLog.e(tag, "可以加载更多");
		} else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			MyLog.e(tag, "没有可以加载的数据了");
		}
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "lazyLoad");
		MyLog.e(tag, "!isPrepared: " + !isPrepared);
		MyLog.e(tag, "!isVisible: " + !isVisible);
		// isVisible代表此fragment是否可见 
		isVisible = true;

		if (!isPrepared || !isVisible) {
			return;
		} else {
		}
	}
	
	public void updateListAdapter() {
		menuRightAdapter.notifyDataSetChanged();
		// Ends the pull-to-refresh animation that either gesture started.
		pullToRefreshView.onRefreshComplete();
		
	}
	
	public void onResume() {
		super.onResume();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageStart(mainPage);
	}

	public void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(mainPage);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view lets onCreateView return the same instance to a new container.
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

}
