/*
 * Supplies plain strings to a GridView, one hos_dept_item text cell per entry, with the text view
 * cached in a NetWorkHolder on each recycled cell. The grid passed to the constructor is stored in
 * a field. The holder's update method registers a global layout listener that logs the text view's
 * width.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.log.MyLog;

import java.util.ArrayList;

public class HosDeptItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> hosDeptModels;
	private String tag = "HosDeptItemAdapter";
	GridView gridView;

	/**
	 * Stores the grid and the caller's list by reference; getCount and getItem read that list
	 * directly.
	 */
	public HosDeptItemAdapter(GridView gridView, Context context, ArrayList<String> hosDeptModels) {
		this.context = context;
		this.hosDeptModels = hosDeptModels;
		this.gridView=gridView;
	}

	@Override
	public int getCount() {
		return hosDeptModels.size();
	}

	@Override
	public String getItem(int position) {
		return hosDeptModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetWorkHolder holder = null;
		// Only a new cell inflates the layout; a reused cell gets its holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.hos_dept_item, null);
			holder = new NetWorkHolder();
			holder.itemText = (TextView) convertView.findViewById(R.id.hos_dept_item_text);
			convertView.setTag(holder);
		}else{
			holder = (NetWorkHolder) convertView.getTag();
		}

		// The item is the display string itself, so binding just sets it as the cell text.
		String text = getItem(position);
		holder.itemText.setText(text);
		return convertView;
	}

	class NetWorkHolder {
		TextView itemText;

		/**
		 * Each call adds one more global layout listener. None is removed here, so after n calls
		 * every layout pass writes n width log lines.
		 */
		public void update() {
			
			itemText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					MyLog.e(tag, "itemText Width  "+itemText.getWidth());
					
				}
			});
			
			
		}


	}
}
