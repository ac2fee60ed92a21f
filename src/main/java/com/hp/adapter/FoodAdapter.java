/*
 * Binds CollectionArticleModel entries to rows of activity_food_item: an image fetched through the
 * shared Volley loader within 200 by 200 pixels, with home_logo as placeholder and error image,
 * plus the title and content text. Recycled rows reuse the ViewHolder kept as their tag, and every
 * view is set again on each bind.
 */
package com.hp.adapter;

import android.content.Context;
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

import java.util.ArrayList;

public class FoodAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<CollectionArticleModel> articleModels;
	
	/**
	 * Stores the caller's list itself rather than a copy, so getCount and getView always reflect
	 * its current contents.
	 */
	public FoodAdapter(Context context,
			ArrayList<CollectionArticleModel> articleModels) {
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
		// A new row is inflated and its three views are looked up once; after that, reuse goes
		// through the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_food_item, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.activity_food_item_img);
			holder.title = (TextView)convertView.findViewById(R.id.activity_food_item_title);
			holder.content = (TextView)convertView.findViewById(R.id.activity_food_item_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.drawable.home_logo,
				R.drawable.home_logo);
		// The URL is passed to the loader exactly as the model returns it.
		VolleyTool.getInstance(context).getmImageLoader().get(articleModels.get(position).getImgUrl(),listener,200,200);
		holder.title.setText(articleModels.get(position).getTitle());
		// Both texts are set on every bind, so a reused row never keeps the previous article's
		// title or content.
		holder.content.setText(articleModels.get(position).getContent());
		return convertView;
	}
	/**
	 * Caches the image, title and content views of one row.
	 */
	class ViewHolder{
		ImageView imageView;
		TextView title;
		TextView content;
	}
}
