package com.hp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.model.ProvinceCityModel;

import java.util.ArrayList;

/**
 * Grid of disease names to choose from, one name per cell; the chosen cell is highlighted.
 * Disease rows reuse ProvinceCityModel, with the disease text in name.
 */
public class PrivateStateDiseaseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ProvinceCityModel> diseaseModels;
	/**
	 * -1 means no disease is chosen yet, so no cell is highlighted.
	 */
	private int selectedPosition = -1;

	public PrivateStateDiseaseAdapter(Context context, ArrayList<ProvinceCityModel> diseaseModels) {
		this.context = context;
		this.diseaseModels = diseaseModels;
	}

	@Override
	public int getCount() {
		return diseaseModels.size();
	}

	@Override
	public ProvinceCityModel getItem(int position) {
		return diseaseModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.private_state_disease_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.private_state_disease_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(diseaseModels.get(position).getName());
		// Both states are set on every bind so a recycled cell never keeps an old highlight.
		if (position == selectedPosition) {
			holder.name.setBackgroundColor(Color.parseColor("#2CB5A0"));
			holder.name.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			holder.name.setBackgroundColor(Color.parseColor("#F2F2F2"));
			holder.name.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	/**
	 * Stores the chosen cell and redraws the grid. PrivateStateSetActivity restores the saved
	 * disease through this call without a notify of its own.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView name;
	}
}
