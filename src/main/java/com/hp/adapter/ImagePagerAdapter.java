/*
 * Feeds banner pages, built from a list of BannerModel entries, to a view through the BaseAdapter
 * interface. Each page shows its image loaded at up to screen size and opens a web page activity
 * when tapped. With infinite loop on, getCount reports a very large multiple of the list size and
 * getPosition maps each page index back to an entry with modulo. setInfiniteLoop switches this
 * mode and returns the adapter so calls can be chained. The constructor casts context to Activity
 * to read the display metrics, so the adapter needs an Activity.
 */
package com.hp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.activity.SpecailWebViewActivity;
import com.hp.activity.WebViewActivity;
import com.hp.http.VolleyTool;
import com.hp.model.BannerModel;

import java.util.List;

public class ImagePagerAdapter extends BaseAdapter {
	private Context context;
	private List<BannerModel> bannerModels;
	/**
	 * Filled once in the constructor from the default display; its width and height in pixels cap
	 * every banner image request.
	 */
	private DisplayMetrics dm;

	private boolean isInfiniteLoop;

	/**
	 * Captured once from the list in the constructor, so getPosition keeps using the length the
	 * list had when the adapter was built.
	 */
	private int size;

	public ImagePagerAdapter(Context context, List<BannerModel> bannerModels) {
		this.context = context;
		this.bannerModels = bannerModels;
		this.size = bannerModels.size();
		isInfiniteLoop = false;
        dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * With infinite loop on, the count is Integer.MAX_VALUE / 2 rounded down to a multiple of the
	 * list size. For example, with 5 banners, 1073741823 becomes 1073741820, so every banner
	 * appears the same number of times. This mode needs a non-empty list, because modulo by zero
	 * throws ArithmeticException.
	 */
	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % bannerModels.size() : bannerModels.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// Maps a page index to a list index. For example, with 5 banners, page 1073741819 gives
		// 1073741819 % 5 = 4, the last banner.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.banner_image_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.banner_item_image);
			holder.textTitle = (TextView) convertView.findViewById(R.id.banner_item_title);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null image URL becomes an empty string before the loader is asked for it.
		String url = bannerModels.get(getPosition(position)).getImgUrl();
    	if(url == null){
    		url = "";
    	}
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.drawable.home_logo,
                R.drawable.home_logo);
        // The request is capped at the screen's pixel size taken from dm.
        VolleyTool.getInstance(context).getmImageLoader().get(url,listener,dm.widthPixels,dm.heightPixels);
        // Final copy so the click listener can reach this row's holder.
        final ViewHolder itemHolder = holder;
        // Each bind enables the image view again, since the view may be reused after a tap on an
        // entry without a content URL disabled it.
        holder.imageView.setEnabled(true);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// All three banner fields are read at click time through getPosition, so they come
				// from the entry this page currently maps to.
				String contentUrl = bannerModels.get(getPosition(position)).getContentUrl();
				int category = bannerModels.get(getPosition(position)).getCategory();
				String specialColumn = bannerModels.get(getPosition(position)).getSpecialColumn();
				// A banner with no content URL disables its image view until it is bound again.
				if(TextUtils.isEmpty(contentUrl)){
					itemHolder.imageView.setEnabled(false);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("url", contentUrl);
					Intent intent = null;
					// Category 1 also passes the special column as a title and opens
					// SpecailWebViewActivity; every other category opens WebViewActivity with only
					// the URL.
					if(category == 1){
						bundle.putString("title", specialColumn);
						intent = new Intent(context,SpecailWebViewActivity.class);
					}else{
						intent = new Intent(context,WebViewActivity.class);
					}
					intent.putExtras(bundle);
					// The context is an Activity, as the constructor requires, so the activity can
					// be started without a new-task flag.
					context.startActivity(intent);
					
				}
			}
		});
		return convertView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	
	private static class ViewHolder {

		ImageView imageView;
		TextView textTitle;
	}

	/**
	 * Indexes the list with the position as given, without the getPosition mapping.
	 */
	@Override
	public BannerModel getItem(int position) {
		return bannerModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
