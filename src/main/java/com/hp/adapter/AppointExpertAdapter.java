/*
 * Binds a list of expert records to list rows. Each row shows a round head image, name, title,
 * department, hospital and field, plus a button that opens the appointment detail screen for that
 * expert. Rows are recycled through a holder kept in the view tag, so the id lookups run once per
 * inflated row.
 */
package com.hp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.activity.AppointExpertInfoActivity;
import com.hp.http.VolleyTool;
import com.hp.model.ExpertModel;
import com.hp.widget.CircularImage;

import java.util.ArrayList;

public class AppointExpertAdapter extends BaseAdapter {
	Context context;
	int count;
	ArrayList<ExpertModel> expertModels;
	
	/**
	 * Keeps the caller's list by reference, so later changes to it show up once the caller
	 * notifies the adapter.
	 */
	public AppointExpertAdapter(Context context,
								ArrayList<ExpertModel> expertModels) {
		super();
		this.context = context;
		this.expertModels = expertModels;
	}

	@Override
	public int getCount() {
		return expertModels.size();
	}

	@Override
	public ExpertModel getItem(int position) {
		return expertModels.get(position);
	}

	/**
	 * The id is the row position itself, not the expert id.
	 */
	@Override
	public long getItemId(int positiopn) {
		return positiopn;
	}

	@Override
	public View getView(final int positiopn, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated without a parent and its child views are cached in a holder. A
		// recycled row reuses that holder, so every field below must be set again on each call, or
		// values from another expert would remain.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.appoint_expert_item, null);
			holder.expertHead = (CircularImage) convertView.findViewById(R.id.appoint_expert_item_cover_user_photo);
			holder.expertName = (TextView) convertView.findViewById(R.id.appoint_expert_item_name);
			holder.expertTitle = (TextView) convertView.findViewById(R.id.appoint_expert_item_title);
			holder.expertDept = (TextView) convertView.findViewById(R.id.appoint_expert_item_dept);
			holder.expertHos = (TextView) convertView.findViewById(R.id.appoint_expert_item_hos);
			holder.expertField = (TextView) convertView.findViewById(R.id.appoint_expert_item_field);
			holder.appointBtn = (Button) convertView.findViewById(R.id.appoint_expert_item_appoint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The head image is fetched at up to 200 by 200 pixels, with the add picture drawable
		// while loading and the system delete icon on failure.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				holder.expertHead, R.drawable.add_picture,
				android.R.drawable.ic_delete);
		VolleyTool.getInstance(context).getmImageLoader().get(expertModels.get(positiopn).getExpertHeadUrl(), listener,
				200, 200);
		holder.expertName.setText(expertModels.get(positiopn).getExpertName());
		holder.expertTitle.setText(expertModels.get(positiopn).getExpertTitle());
		holder.expertDept.setText(expertModels.get(positiopn).getExpertDept());
		holder.expertHos.setText(expertModels.get(positiopn).getExpertHos());
		holder.expertField.setText(expertModels.get(positiopn).getExpertField());
		// A new listener replaces the one left on a recycled button. It reads the expert id at
		// click time from the captured position.
		holder.appointBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int doctorId = expertModels.get(positiopn).getExpertId();
				Intent intent = new Intent(context, AppointExpertInfoActivity.class);
				intent.putExtra("doctorId", doctorId);
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircularImage expertHead;
		TextView expertName;
		TextView expertTitle;
		TextView expertDept;
		TextView expertHos;
		TextView expertField;
		Button appointBtn;

	}
}
