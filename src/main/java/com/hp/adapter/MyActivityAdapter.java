/*
 * Binds ActivityModel entries to rows of my_activity_item showing a title, a state label, the time
 * and the address, plus a phone icon. State 0 and state 1 each set their own label text and
 * colour. Tapping the phone icon reads the entry's phone number at tap time and opens it with an
 * ACTION_VIEW intent on a tel: URI.
 */
package com.hp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.log.MyLog;
import com.hp.model.ActivityModel;

import java.util.List;

public class MyActivityAdapter extends BaseAdapter {
	Context context;
	private List<ActivityModel> activityModels;

	/**
	 * The list is held by reference, so the adapter always shows the caller's current entries
	 * after a redraw.
	 */
	public MyActivityAdapter(Context context, List<ActivityModel> activityModels) {
		this.context = context;
		this.activityModels = activityModels;
	}

	@Override
	public int getCount() {
		return activityModels.size();
	}

	@Override
	public ActivityModel getItem(int position) {
		return activityModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its five views; a recycled row takes them from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_activity_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.my_activity_item_title);
			holder.state = (TextView) convertView.findViewById(R.id.my_activity_item_state);
			holder.time = (TextView) convertView.findViewById(R.id.my_activity_item_time);
			holder.address = (TextView) convertView.findViewById(R.id.my_activity_item_address);
			holder.phoneImg = (ImageView) convertView.findViewById(R.id.my_activity_item_phoneImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(activityModels.get(position).getTitle());
		int state = activityModels.get(position).getState();
		MyLog.e("MyActivityAdapter", "活动状态： " + state);
		// State 0 shows the registration-success label in my_pink and state 1 the event-ended
		// label in my_green. Any other value leaves the text and colour that the reused row or the
		// layout already had.
		if (state == 0) {
			holder.state.setText("报名成功");
			holder.state.setTextColor(context.getResources().getColor(R.color.my_pink));
		} else if (state == 1) {
			holder.state.setText("活动结束");
			holder.state.setTextColor(context.getResources().getColor(R.color.my_green));
		}
		holder.time.setText(activityModels.get(position).getTime());
		holder.address.setText(activityModels.get(position).getAddress());
		// The listener is replaced on every bind so its captured position matches the entry the
		// row now shows.
		holder.phoneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = activityModels.get(position).getPhone();
				// A null or empty phone number makes the tap do nothing.
				if(!TextUtils.isEmpty(phone)){
					// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather
					// than placing the call.
					Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+phone)); 
					context.startActivity(intent);
				}
				
			}
		});
		return convertView;
	}

	/**
	 * Caches the four text views and the phone icon of one row.
	 */
	class ViewHolder {
		TextView title;
		TextView state;
		TextView time;
		TextView address;
		ImageView phoneImg;
	}
}
