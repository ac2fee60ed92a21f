/*
 * Shows article rows with a rounded picture, a title and a summary. Rows are recycled through a
 * holder kept in the view's tag. The picture is fetched by the Volley image loader from
 * VolleyTool, and the text comes straight from the list item at the row's position.
 */
package com.hp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.http.VolleyTool;
import com.hp.model.CollectionArticleModel;
import com.hp.widget.RoundImageView;

import java.util.List;

public class PrivateSuccessArticleAdapter extends BaseAdapter {

	Context context;
	private List<CollectionArticleModel> articleModels;

	public PrivateSuccessArticleAdapter(Context context,
			List<CollectionArticleModel> articleModels) {

		this.context = context;
		this.articleModels = articleModels;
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
					R.layout.private_success_article_item, null);
			holder.imageView = (RoundImageView) convertView
					.findViewById(R.id.private_success_article_infoImg);
			// This is set once at inflation and stays on the RoundImageView when the row is
			// recycled, so getView need not repeat it.
			holder.imageView.setRectAdius(10.0F);
			holder.title = (TextView) convertView
					.findViewById(R.id.private_success_article_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.private_success_article_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = articleModels.get(positiopn).getImgUrl();
		// A null url becomes "" here, so the loader is never handed null.
		if (TextUtils.isEmpty(url)) {
			url = "";
		}
		// home_logo serves as both the loading image and the error image, and the request is
		// capped at 200 by 200 pixels.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.drawable.home_logo, R.drawable.home_logo);
		VolleyTool.getInstance(context).getmImageLoader().get(url, listener, 200, 200);
		holder.title.setText(articleModels.get(positiopn).getTitle());
		holder.content.setText(articleModels.get(positiopn).getSummary());
		return convertView;
	}

	class ViewHolder {
		RoundImageView imageView;
		TextView title;
		TextView content;

	}

}
