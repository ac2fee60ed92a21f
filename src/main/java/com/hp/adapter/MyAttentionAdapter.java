/*
 * Fills list rows with followed doctors: a round head photo loaded over the network, plus the
 * doctor's name, title, hospital and department. Rows use the holder pattern, with the child views
 * looked up once at inflation and kept in the row's tag for reuse. The photo is requested through
 * the Volley image loader that VolleyTool returns, and the four texts are copied from the model at
 * the row's position on every bind.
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

public class MyAttentionAdapter extends BaseAdapter {

	Context context;
	ArrayList<DoctorModel> expertModels;

	public MyAttentionAdapter(Context context,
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

	@Override
	public long getItemId(int positiopn) {
		return positiopn;
	}

	@Override
	public View getView(int positiopn, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_attention_item, null);
			holder.expertHead = (CircularImage) convertView
					.findViewById(R.id.attention_item_cover_user_photo);
			holder.expertName = (TextView) convertView
					.findViewById(R.id.attention_item_name);
			holder.expertTitle = (TextView) convertView
					.findViewById(R.id.attention_item_title);
			holder.expertHos = (TextView) convertView
					.findViewById(R.id.attention_item_hos);
			holder.expertDept = (TextView) convertView
					.findViewById(R.id.attention_item_dept);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener shows add_picture while the head loads and the platform delete icon if the
		// load fails, writing straight into the row's CircularImage.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.expertHead, R.drawable.add_picture, android.R.drawable.ic_delete);
		// The 200 by 200 arguments cap the decoded bitmap's size, which keeps the memory each row
		// uses bounded however large the source photo is.
		VolleyTool.getInstance(context).getmImageLoader().get(expertModels.get(positiopn).getDoctorHeadUrl(), listener, 200, 200);
		holder.expertName
				.setText(expertModels.get(positiopn).getDoctorName());
		holder.expertTitle.setText(expertModels.get(positiopn).getDoctorTitle());
		holder.expertHos
				.setText(expertModels.get(positiopn).getDoctorHos());
		holder.expertDept.setText(expertModels.get(positiopn).getDoctorDept());
		return convertView;
	}

	class ViewHolder {
		CircularImage expertHead;
		TextView expertName;
		TextView expertTitle;
		TextView expertHos;
		TextView expertDept;

	}

}
