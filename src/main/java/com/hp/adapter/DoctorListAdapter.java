/*
 * Binds a list of DoctorModel entries to rows of doctor_list_item, loading each head image through
 * the shared Volley image loader and hiding the hospital and field lines when they are empty.
 * Every row has a button whose visibility comes from setShowBtn. Tapping it stores the row's
 * position in location and calls collect, which posts a request through ConnectNet with this
 * adapter's handler. The handler gets what 0 on success and what 1 on failure, and on success it
 * removes the entry at location and redraws the list. So location must be set before collect runs.
 */
package com.hp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.DoctorModel;
import com.hp.utils.ProgressDialog;
import com.hp.widget.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DoctorListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<DoctorModel> expertModels;
	/**
	 * Holds a View visibility constant that is applied to every row's button on each bind; it
	 * starts as GONE, so buttons stay hidden until setShowBtn changes it.
	 */
	private int isShow = View.GONE;
	/**
	 * Position of the most recently tapped row; the success branch of the handler removes the
	 * entry at this index.
	 */
	private int location;
	private int count;
	
	/**
	 * The list is kept by reference, so changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	public DoctorListAdapter(Context context,ArrayList<DoctorModel> expertModels){
		this.context = context;
		this.expertModels = expertModels;
	}
	
	@Override
	public int getCount() {
		return expertModels.size();
	}

	@Override
	public DoctorModel getItem(int position) {
		return expertModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Expects View.VISIBLE, View.INVISIBLE or View.GONE. Rows already on screen only pick up the
	 * new value when they are bound again, for example after notifyDataSetChanged.
	 */
	public void setShowBtn(int isShow){
		this.isShow = isShow;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
		// for each inflated row.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.doctor_list_item, null);
			holder.expertHead = (CircularImage)convertView.findViewById(R.id.doctor_list_item_cover_user_photo);
			holder.expertName = (TextView)convertView.findViewById(R.id.doctor_list_item_name);
			holder.expertTitle = (TextView)convertView.findViewById(R.id.doctor_list_item_title);
			holder.expertDept = (TextView)convertView.findViewById(R.id.doctor_list_item_dept);
			holder.expertHos = (TextView)convertView.findViewById(R.id.doctor_list_item_hos);
			holder.expertField = (TextView)convertView.findViewById(R.id.doctor_list_item_field);
			holder.careBtn = (ImageView)convertView.findViewById(R.id.doctor_list_item_appoint);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
        // ico_set is used both while loading and on error, and the request asks the loader for a
        // bitmap that fits within 200 by 200 pixels.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.expertHead, R.drawable.ico_set,
                R.drawable.ico_set);
		VolleyTool.getInstance(context).getmImageLoader().get(expertModels.get(position).getDoctorHeadUrl(),listener,200,200);
		
		holder.expertName.setText(expertModels.get(position).getDoctorName());
		holder.expertTitle.setText(expertModels.get(position).getDoctorTitle());
		holder.expertDept.setText(expertModels.get(position).getDoctorDept());
		// Visibility is set explicitly in both branches because a recycled row may still hide or
		// show this line from its previous entry; a null or empty hospital hides it.
		if(TextUtils.isEmpty(expertModels.get(position).getDoctorHos())){
			holder.expertHos.setVisibility(View.GONE);
		}else{
			holder.expertHos.setVisibility(View.VISIBLE);
			holder.expertHos.setText(expertModels.get(position).getDoctorHos());
		}
		if(TextUtils.isEmpty(expertModels.get(position).getDoctorField())){
			holder.expertField.setVisibility(View.GONE);
		}else{
			holder.expertField.setVisibility(View.VISIBLE);
			holder.expertField.setText(expertModels.get(position).getDoctorField());
		}
		holder.careBtn.setVisibility(isShow);
		// A new listener is attached on every bind, so the position it captures always matches the
		// entry the row now shows.
		holder.careBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "取消关注 "+ position, Toast.LENGTH_SHORT).show();
				// The position is saved before the request so that the handler knows which entry
				// to drop when the reply arrives.
				location = position;
				int doctorId = expertModels.get(position).getDoctorId();
				// Sends care_type 2 with success id 0 and failure id 1, which are the two cases
				// the handler switches on.
				collect(2, 0, 1, doctorId);
			}
		});
		return convertView;
	}
	
	/**
	 * Receives the result of collect. Both cases stop the progress dialog. Case 0 removes the
	 * entry at location and redraws only if a response object is present, so a success with a null
	 * obj leaves the row in place. Case 1 shows a failure toast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://更新成功
				ProgressDialog.stopProgressDialog();
				if(msg.obj != null){
					MyLog.e("", "request response -> "+msg.obj.toString());
					expertModels.remove(location);
					notifyDataSetChanged();
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				Toast.makeText(context, "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				if(msg.obj != null){
					MyLog.e("", "request response -> "+msg.obj.toString());
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 提交取消关注医生
	 * @param isCare			关注状态
	 * @param sucessId			关注成功
	 * @param faildId			关注失败
	 * @param doctorId			医生id
	 */
	public void collect(int isCare,int sucessId,int faildId,int doctorId) {
		// Builds three form fields: to_care_id from doctorId, to_care_type fixed at 1, and
		// care_type from isCare. For example, a tap on doctor 57 sends "57", "1" and "2". The
		// progress dialog starts before the request and is stopped by the handler.
		Map<String, String> params = new HashMap<String, String>();
		String sendUrl = UrlConfig.myCollectUrl;
		ConnectNet connectNet = new ConnectNet(context);
		ProgressDialog.startProgressDialog(context, connectNet, true, sendUrl);
		params.put("to_care_id", String.valueOf(doctorId));
		params.put("to_care_type", String.valueOf(1));
		params.put("care_type", String.valueOf(isCare));
		connectNet.accessNetwork(1, sendUrl, params, handler, sucessId, faildId);
	}
	
	/**
	 * Caches the seven views of one row; it is stored as the row's tag.
	 */
	class ViewHolder{
		CircularImage expertHead;
		TextView expertName;
		TextView expertTitle;
		TextView expertDept;
		TextView expertHos;
		TextView expertField;
		ImageView careBtn;
	}
}
