/*
 * Binds ServicePageModel entries to rows of activity_eat_item, each showing a round image loaded
 * through the shared Volley loader and a title. Rows are recycled through a NetWorkHolder stored
 * as the view's tag. The image URL is normalised before it is requested and is also written to the
 * image view's tag.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.ServicePageModel;
import com.hp.widget.CircularImage;

import java.util.ArrayList;

public class EatItemAdapter extends BaseAdapter {
	private Context context;
	private String tag = "ClinicItemAdapter";
	private ArrayList<ServicePageModel> servicePageModels;
	/**
	 * The list is kept by reference; getCount and getItem read it live, so a caller's changes
	 * appear once the list is redrawn.
	 */
	public EatItemAdapter(Context context,ArrayList<ServicePageModel> servicePageModels){
		this.context = context;
		this.servicePageModels = servicePageModels;
	}

	@Override
	public int getCount() {
		return servicePageModels.size();
	}

	@Override
	public ServicePageModel getItem(int position) {
		return servicePageModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetWorkHolder holder = null;
		// Inflates and caches the views only for a new row; a recycled row supplies its holder
		// through getTag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_eat_item, null);
			holder = new NetWorkHolder();
			holder.itemImage = (CircularImage) convertView.findViewById(R.id.activity_eat_item_pic);
			holder.itemText = (TextView) convertView.findViewById(R.id.activity_eat_item_text);
			convertView.setTag(holder);
		}else{
			holder = (NetWorkHolder) convertView.getTag();
		}
		// getItem indexes the list directly, so any position outside 0 to size minus 1 throws
		// IndexOutOfBoundsException.
		String url = getItem(position).getImgUrl();
		String text = getItem(position).getTitle();

		MyLog.e(tag, "url  " + url);
		// A URL without an http prefix becomes empty so the loader falls back to the default image
		// instead of requesting a relative path; a null URL is treated the same way.
		if(url == null || !url.startsWith("http")){
			url = "";
		}
		
		MyLog.e(tag, "url  " + url);
		
		
		MyLog.e(tag, "VolleyTool.getInstance");
		
        // ico_default is both the placeholder and the error image. This call passes no maximum
        // size, so the loader does not scale the image down the way the 200 by 200 requests in the
        // other adapters do.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.itemImage, R.drawable.ico_default,
                R.drawable.ico_default);
		VolleyTool.getInstance(context).getmImageLoader().get(url,listener);
		
		// Tags the image view with the normalised URL, which may be empty, replacing whatever tag
		// an earlier entry left on a reused row.
		holder.itemImage.setTag(url);
		holder.itemText.setText(text);
		return convertView;
	}

	/**
	 * Holds the image and text views of one row.
	 */
	class NetWorkHolder {

		CircularImage itemImage;
		TextView itemText;

	}
}
