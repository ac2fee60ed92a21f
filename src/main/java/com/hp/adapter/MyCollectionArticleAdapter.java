/*
 * Lists the user's collected articles and lets the cancel icon on each row remove its article
 * through a network request. Tapping cancel stores the row index in location and calls collect,
 * which shows a progress dialog and hands the parameters, the handler and the success and failure
 * codes to ConnectNet. The handler stops the dialog; on success it drops the stored row and
 * refreshes the list, and on failure it shows a toast. Because location is a single field, the row
 * removed is the one whose cancel was tapped last before the reply is handled.
 */
package com.hp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.config.UrlConfig;
import com.hp.http.ConnectNet;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.CollectionArticleModel;
import com.hp.utils.ProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionArticleAdapter extends BaseAdapter {

	private Context context;
	private List<CollectionArticleModel> articleModels;
	/**
	 * Index of the row whose removal is pending; the cancel click writes it and the handler's
	 * success branch reads it.
	 */
	private int location;

	public MyCollectionArticleAdapter(Context context,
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
					R.layout.my_collection_article_fragment_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.collection_article_fragment_item_infoImg);
			holder.title = (TextView) convertView
					.findViewById(R.id.collection_article_fragment_item_title);
			holder.cancelBtn = (ImageView) convertView
					.findViewById(R.id.collection_article_fragment_cancel);
			holder.time = (TextView) convertView
					.findViewById(R.id.collection_article_fragment_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = articleModels.get(positiopn).getImgUrl();
		// TextUtils.isEmpty also catches null, so a missing image url reaches the loader as ""
		// rather than null.
		if (TextUtils.isEmpty(url)) {
			url = "";
		}
		// Both the loading image and the error image are home_logo, so a row looks the same
		// whether its picture is still pending or failed to load.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.drawable.home_logo, R.drawable.home_logo);
		VolleyTool.getInstance(context).getmImageLoader().get(url, listener, 200, 200);
		holder.title.setText(articleModels.get(positiopn).getTitle());
		holder.time.setText(articleModels.get(positiopn).getTime());
		holder.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				location = positiopn;
				int articleId = articleModels.get(positiopn).getArticleId();
				// care type 2 removes the article from the collection
				collect(2, 0, 1, articleId);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView time;
		ImageView cancelBtn;

	}

	/**
	 * Built with the no-argument constructor, the handler runs its messages on the looper of the
	 * thread that creates the adapter; codes 0 and 1 are the success and failure ids that the
	 * cancel click passes to collect.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ProgressDialog.stopProgressDialog();
				if (msg.obj != null) {
					MyLog.e("", "request response -> " + msg.obj.toString());
					// Removing by the stored index and then notifying makes the list rebind, so
					// the rows after the removed one move up and get listeners for their new
					// positions.
					articleModels.remove(location);
					notifyDataSetChanged();
				}
				break;
			case 1:
				ProgressDialog.stopProgressDialog();
				Toast.makeText(context, "操作失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				if (msg.obj != null) {
					MyLog.e("", "request response -> " + msg.obj.toString());
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only isCare and articleId vary between calls; to_care_type is fixed at 2, and the two ids
	 * are the what values the handler later switches on.
	 */
	public void collect(int isCare, int sucessId, int faildId, int articleId) {
		Map<String, String> params = new HashMap<String, String>();
		String sendUrl = UrlConfig.myCollectUrl;
		ConnectNet connectNet = new ConnectNet(context);
		// The dialog starts before the request goes out, and both handler branches stop it.
		ProgressDialog.startProgressDialog(context, connectNet, true, sendUrl);
		params.put("to_care_id", String.valueOf(articleId));
		params.put("to_care_type", String.valueOf(2));
		params.put("care_type", String.valueOf(isCare));
		connectNet.accessNetwork(1, sendUrl, params,
				handler, sucessId, faildId);

	}
}
