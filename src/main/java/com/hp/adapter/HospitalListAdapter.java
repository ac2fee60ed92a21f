/*
 * Binds HospitalModel entries to rows of hospital_list_item. Each row shows a rounded picture
 * loaded through the shared Volley loader within 200 by 200 pixels, with ico_set as placeholder
 * and error image, and four text lines for name, address, famous department and famous therapy.
 * Recycled rows reuse the ViewHolder stored as their tag.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.http.VolleyTool;
import com.hp.model.HospitalModel;
import com.hp.widget.RoundImageView;

import java.util.ArrayList;

public class HospitalListAdapter extends BaseAdapter{
	Context context;
	ArrayList<HospitalModel> hospitalModels;
	int count;
	
	/**
	 * The adapter keeps the given list reference, so adding or removing hospitals in the caller's
	 * list changes getCount directly.
	 */
	public HospitalListAdapter(Context context,ArrayList<HospitalModel> hospitalModels){
		this.context = context;
		this.hospitalModels = hospitalModels;
	}
	
	@Override
	public int getCount() {
		return hospitalModels.size();
	}

	@Override
	public HospitalModel getItem(int position) {
		return hospitalModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is inflated and its five views looked up only when no recycled row is
		// offered.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hospital_list_item, null);
			holder.hosHead = (RoundImageView)convertView.findViewById(R.id.hos_list_item_cover_picture);
			holder.hosName = (TextView)convertView.findViewById(R.id.hos_list_item_name);
			holder.hosAddress = (TextView)convertView.findViewById(R.id.hos_list_item_address);
			holder.hosFamousDept = (TextView)convertView.findViewById(R.id.hos_list_item_famousDept);
			holder.hosFamousTherapy = (TextView)convertView.findViewById(R.id.hos_list_item_famousTherapy);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
        // A new listener bound to this row's image view is made on every bind, so the loaded
        // bitmap goes to the view that currently shows this position.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.hosHead, R.drawable.ico_set,
                R.drawable.ico_set);
		VolleyTool.getInstance(context).getmImageLoader().get(hospitalModels.get(position).getImgUrl(),listener,200,200);
		// All four texts are set unconditionally. A null value from the model shows as empty text,
		// because TextView treats a null text as empty, so no stale text from a reused row
		// remains.
		holder.hosName.setText(hospitalModels.get(position).getHosName());
		holder.hosAddress.setText(hospitalModels.get(position).getHosAddress());
		holder.hosFamousDept.setText(hospitalModels.get(position).getHosFamousDept());
		holder.hosFamousTherapy.setText(hospitalModels.get(position).getHosFamousTherapy());
		return convertView;
	}

	/**
	 * Caches the picture and the four text views of one row.
	 */
	class ViewHolder{
		RoundImageView hosHead;
		TextView hosName;
		TextView hosAddress;
		TextView hosFamousDept;
		TextView hosFamousTherapy;
	}
}
