/*
 * Binds a list of activity models to list rows, one row per model. getView inflates the row layout
 * only when no recycled view is given and keeps its child views in a ViewHolder stored as the
 * row's tag. On every call it fills the title, time, address and image for the current position.
 * The image comes through the shared Volley image loader at up to 200 by 200 pixels. Two
 * indicators are shown or hidden from the model's activity state and join flag.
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
import com.hp.model.ActivityModel;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

    Context context;

    /**
     * The list is held by reference, so changes the caller makes appear after
     * notifyDataSetChanged; an empty list gives no rows.
     */
    private List<ActivityModel> activityModels;

    public ActivityAdapter(Context context, List<ActivityModel> activityModels) {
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled convertView already carries its ViewHolder as tag, so the findViewById
        // lookups run only when a row is created fresh.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.activity_list_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.activity_list_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.activity_list_item_time);
            holder.address = (TextView) convertView.findViewById(R.id.activity_list_item_address);
            holder.activityFlag = (ImageView) convertView.findViewById(R.id.activity_list_item_flag);
            holder.state = (TextView) convertView.findViewById(R.id.activity_list_item_state);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        //使用Volley加载图片
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.drawable.ico_default, R.drawable.ico_default);
        VolleyTool.getInstance(context).getmImageLoader().get(activityModels.get(position).getImgUrl(), listener, 200, 200);
        holder.title.setText(activityModels.get(position).getTitle());
        holder.time.setText(activityModels.get(position).getTime());
        holder.address.setText(activityModels.get(position).getAddress());

        //活动状态为1时显示标记
        int flag = activityModels.get(position).getActivityState();
        // Visibility is set in both branches because a recycled row may still show the flag of the
        // model it displayed before.
        if (flag == 1)
            holder.activityFlag.setVisibility(View.VISIBLE);
        else
            holder.activityFlag.setVisibility(View.GONE);

        //是否参与活动，1时显示
        int state = activityModels.get(position).getIsJoin();
        if (state == 1)
            holder.state.setVisibility(View.VISIBLE);
        else
            holder.state.setVisibility(View.GONE);

        return convertView;
    }

    class ViewHolder {
        TextView title, time, address,state;
        ImageView imageView;
        ImageView activityFlag;
    }
}
