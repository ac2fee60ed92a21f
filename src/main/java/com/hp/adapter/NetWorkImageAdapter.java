/*
 * Shows doctors as rows of a cloud expert list, each with a network-loaded round photo and the
 * doctor's name, department and hospital. getView reuses rows through the holder kept in each
 * row's tag, reads the four values through getItem, and then asks the Volley image loader from
 * VolleyTool for the photo.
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
import com.hp.model.DoctorModel;
import com.hp.widget.CircularImage;

import java.util.ArrayList;

public class NetWorkImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DoctorModel> expertModels;


	public NetWorkImageAdapter(Context context,
			ArrayList<DoctorModel> expertModels) {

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

	/**
	 * The position is used as the id, so an id names a slot, not a doctor, and it changes if the
	 * list is edited.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetWorkHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cloud_expert_item, null);
			holder = new NetWorkHolder();
			holder.itemImage = (CircularImage) convertView
					.findViewById(R.id.cloud_expert_item_cover_user_photo);
			holder.itemNameText = (TextView) convertView
					.findViewById(R.id.cloud_expert_item_name);
			holder.itemDeptText = (TextView) convertView
					.findViewById(R.id.cloud_expert_item_dept);
			holder.itemHosText = (TextView) convertView
					.findViewById(R.id.cloud_expert_item_hos);
			convertView.setTag(holder);
		} else {
			holder = (NetWorkHolder) convertView.getTag();
		}

		// All four values come through getItem, so they are indexed exactly as the list is, and a
		// position past the end fails before any view is touched.
		String url = getItem(position).getDoctorHeadUrl();
		String name = getItem(position).getDoctorName();
		String dept = getItem(position).getDoctorDept();
		String hos = getItem(position).getDoctorHos();
		// add_picture shows while the photo loads and the platform delete icon shows on failure;
		// the request is scaled to at most 200 by 200 pixels.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.itemImage, R.drawable.add_picture, android.R.drawable.ic_delete);
		VolleyTool.getInstance(context).getmImageLoader().get(url, listener, 200, 200);
		// The text is set on every bind, because a recycled row still carries the previous
		// doctor's values.
		holder.itemNameText.setText(name);
		holder.itemDeptText.setText(dept);
		holder.itemHosText.setText(hos);

		return convertView;
	}

	class NetWorkHolder {
		CircularImage itemImage;
		TextView itemNameText;
		TextView itemDeptText;
		TextView itemHosText;
	}

}
