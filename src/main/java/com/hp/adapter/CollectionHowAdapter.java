/*
 * Shows saved question-and-answer entries as rows with a title and a content line, binding both
 * texts again on every getView call and reusing inflated rows through a ViewHolder tag.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.model.CollectionHowModel;

import java.util.ArrayList;

public class CollectionHowAdapter extends BaseAdapter {

	ArrayList<CollectionHowModel> howModels;
	Context context;

	public CollectionHowAdapter(Context context,
			ArrayList<CollectionHowModel> howModels) {
		super();
		this.context = context;
		this.howModels = howModels;
	}

	@Override
	public int getCount() {
		return howModels.size();
	}

	@Override
	public CollectionHowModel getItem(int position) {
		return howModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its views; recycled rows take the cached
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collection_how_fragment_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.collection_how_fragment_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.collection_how_fragment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(howModels.get(position).getTitle());
		// 问答详情内容显示
		holder.content.setText(howModels.get(position).getContent());

		return convertView;
	}

	/**
	 * Title and content views of one row, cached as the view's tag.
	 */
	class ViewHolder {
		TextView title;
		TextView content;
	}

}
