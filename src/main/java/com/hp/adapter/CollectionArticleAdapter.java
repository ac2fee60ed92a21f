/*
 * Shows saved articles in a list, each row with a thumbnail fetched through the Volley image
 * loader, a title, a category with its icon, and a time. Rows are recycled through a ViewHolder
 * kept in each view's tag, and every field is bound again on each getView call.
 */
package com.hp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.http.VolleyTool;
import com.hp.model.CollectionArticleModel;

import java.util.List;

public class CollectionArticleAdapter extends BaseAdapter {

	private List<CollectionArticleModel> articleModels;
	Context context;

	public CollectionArticleAdapter(Context context,
			List<CollectionArticleModel> articleModels) {
		super();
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups only happen when no recycled view is offered.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collection_article_fragment_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.collection_article_fragment_item_infoImg);
			holder.title = (TextView) convertView
					.findViewById(R.id.collection_article_fragment_item_title);
			holder.categoryImageView = (ImageView) convertView
					.findViewById(R.id.collection_article_fragment_item_categoryImg);
			holder.category = (TextView) convertView
					.findViewById(R.id.collection_article_fragment_item_category);
			holder.time = (TextView) convertView
					.findViewById(R.id.collection_article_fragment_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/*
		 * 设置文章图片
		 */
		String url = articleModels.get(position).getImgUrl();
		// A null URL becomes an empty string before the Volley request; home_logo is both the
		// loading and the error image, so rows without a usable image show the logo.
		if (TextUtils.isEmpty(url)) {
			url = "";
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				holder.imageView, R.drawable.home_logo, R.drawable.home_logo);
		// Volley scales the thumbnail to at most 200 by 200 pixels.
		VolleyTool.getInstance(context).getmImageLoader()
				.get(url, listener, 200, 200);

		holder.title.setText(articleModels.get(position).getTitle());
		// The category icon appears only when the category text is non-empty, so a row without a
		// category shows neither.
		if (!TextUtils.isEmpty(articleModels.get(position).getCategory())) {
			holder.categoryImageView.setVisibility(View.VISIBLE);
		} else {
			holder.categoryImageView.setVisibility(View.GONE);
		}
		holder.category.setText(articleModels.get(position).getCategory());
		holder.time.setText(articleModels.get(position).getTime());
		return convertView;
	}

	/**
	 * Views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView title;
		ImageView categoryImageView;
		TextView category;
		ImageView timeImageView;
		TextView time;

	}

}
