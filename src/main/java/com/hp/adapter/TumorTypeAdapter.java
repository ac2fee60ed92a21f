package com.hp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.model.TumorModel;

import java.util.ArrayList;

/**
 * Left-hand list of tumour types on the encyclopaedia screen; the chosen type is highlighted.
 */
public class TumorTypeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TumorModel> tumorModels;
	/**
	 * Starts at 0 because the activity filters by the first tumour type until another is chosen.
	 */
	private int selectedPosition = 0;

	public TumorTypeAdapter(Context context, ArrayList<TumorModel> tumorModels) {
		this.context = context;
		this.tumorModels = tumorModels;
	}

	@Override
	public int getCount() {
		return tumorModels.size();
	}

	@Override
	public TumorModel getItem(int position) {
		return tumorModels.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.tumor_type_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tumor_type_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(tumorModels.get(position).getTumorName());
		// Both states are set on every bind so a recycled row never keeps an old highlight.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.name.setTextColor(Color.parseColor("#2CB5A0"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
			holder.name.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	/**
	 * Stores the chosen row and redraws the list; the activity does not call notifyDataSetChanged()
	 * on this adapter itself.
	 */
	public void changeSelected(int position) {
		if (position != selectedPosition) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView name;
	}
}
