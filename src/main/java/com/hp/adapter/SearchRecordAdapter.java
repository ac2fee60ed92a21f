/*
 * Shows saved search keywords as rows, taking each keyword from an article model's title, and lets
 * the delete icon remove one. A delete erases the record in the database through DatabaseUtils,
 * then removes it from the in-memory list, then notifies the list view, so the two stay in step.
 * The DatabaseUtils instance is made once in the constructor and used by every row's listener.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.database.DatabaseUtils;
import com.hp.model.CollectionArticleModel;

import java.util.ArrayList;

public class SearchRecordAdapter extends BaseAdapter {

	Context context;
	ArrayList<CollectionArticleModel> articleModels;
	DatabaseUtils dbUtils;

	public SearchRecordAdapter(Context context,
			ArrayList<CollectionArticleModel> articleModels) {

		this.context = context;
		this.articleModels = articleModels;
		dbUtils = new DatabaseUtils(context);
	}

	@Override
	public int getCount() {
		return articleModels.size();
	}

	@Override
	public CollectionArticleModel getItem(int position) {
		return articleModels.get(position);
	}

	@Override
	public long getItemId(int positiopn) {
		return positiopn;
	}

	@Override
	public View getView(final int positiopn, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.keyword_item, null);
			holder.word = (TextView) convertView
					.findViewById(R.id.keyword_item_text);
			holder.deleteImg = (ImageView) convertView
					.findViewById(R.id.keyword_item_deleteImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.word.setText(articleModels.get(positiopn).getTitle());
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The model is read for the database call before it is removed from the list,
				// because after the removal the same index holds the next keyword or nothing.
				dbUtils.deleteSearchRecordInforByWord(articleModels.get(positiopn));
				articleModels.remove(positiopn);
				// Rebinding after the removal gives every later row a listener with its new
				// position, so the next delete hits the right entry.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView word;
		ImageView deleteImg;

	}

}
