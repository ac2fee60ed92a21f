/*
 * Binds a list of appointment records to list rows that show the expert name, hospital and
 * appointment time. getView uses the holder pattern: a newly inflated row keeps its looked-up
 * child views in its tag, and a recycled row reads them back, so each child view is found once per
 * row view. Every bind attaches fresh click listeners, and the phone icon calls the record's
 * appointment phone.
 */
package com.hp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.model.AppointRecordModel;

import java.util.List;

public class MyAppointDocAdapter extends BaseAdapter {

	Context context;
	private List<AppointRecordModel> appointRecordModels;

	public MyAppointDocAdapter(Context context,
							   List<AppointRecordModel> appointRecordModels) {

		this.context = context;
		this.appointRecordModels = appointRecordModels;
	}

	@Override
	public int getCount() {
		return appointRecordModels.size();
	}

	@Override
	public AppointRecordModel getItem(int position) {
		return appointRecordModels.get(position);
	}

	@Override
	public long getItemId(int positiopn) {
		return positiopn;
	}

	@Override
	public View getView(final int positiopn, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Null means the list has no recycled row to offer, so a new one is inflated and its
		// holder built; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.doc_appoint_item, null);
			holder.docName = (TextView) convertView
					.findViewById(R.id.doc_appoint_item_doc);
			holder.hosName = (TextView) convertView
					.findViewById(R.id.doc_appoint_item_hos);
			holder.time = (TextView) convertView
					.findViewById(R.id.doc_appoint_item_time);
			holder.addressImg = (ImageView) convertView.findViewById(R.id.doc_appoint_item_addressImg);
			holder.phoneImg = (ImageView) convertView.findViewById(R.id.doc_appoint_item_phoneImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is written on each call, because a recycled row still shows the previous
		// record's text until it is overwritten.
		holder.docName
				.setText(appointRecordModels.get(positiopn).getExpertName());
		holder.hosName.setText(appointRecordModels.get(positiopn)
				.getExpertHos());
		holder.time.setText(appointRecordModels.get(positiopn).getAppointTime());
		holder.addressImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// A new listener is set on each bind and captures the current position, so a recycled row
		// dials the record it now shows, not the one it showed before.
		holder.phoneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = appointRecordModels.get(positiopn).getAppointPhone();
				// TextUtils.isEmpty is true for null as well as "", so a record with no phone
				// makes the tap do nothing.
				if (!TextUtils.isEmpty(phone)) {
					// ACTION_CALL places the call directly rather than opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				    context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView docName;
		TextView hosName;
		TextView time;
		TextView state;

		ImageView addressImg;
		ImageView phoneImg;

	}

}
