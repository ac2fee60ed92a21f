/*
 * Shows a grid of local picture paths in which the last entry is always drawn as the add button,
 * whatever it holds. Every other cell loads its path through the app's ImageLoader singleton and
 * shows a delete icon. Clicking that icon removes the entry from the shared list and redraws the
 * grid. When a handler is set, it also posts a message carrying the removed path under the key
 * "path". An empty list gives no cells, and a single entry gives only the add button, so the
 * caller keeps a placeholder at the end of the list.
 */
package com.hp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hp.SunshineDoctor.R;
import com.hp.log.MyLog;
import com.hp.utils.ImageLoader;

import java.util.List;

public class AddPictureAdapter extends BaseAdapter {
    private Context context;
    private List<String> mDatas;
    private Handler handler;
    private int messageWhat;
    private String tag = "AddPictureAdapter";

    public AddPictureAdapter(Context context, List<String> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
        MyLog.e(tag, "mDatas: " + mDatas.size());
    }

    public void setHandler(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public String getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.create_medical_grid_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.create_medical_item_imageView1);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.create_medical_item_imageView2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyLog.e(tag, "position: " + position);
        MyLog.e(tag, "mDatas.get(position): " + mDatas.get(position));
        // Position is compared with the current list size on each bind, so after a deletion the
        // new last entry becomes the add button once the grid redraws.
        if (position == mDatas.size() - 1) {
            holder.imageView.setImageResource(R.drawable.add_picture);
            holder.imageView.setTag(mDatas.get(position));
            holder.deleteImg.setVisibility(View.GONE);
        } else {
            holder.deleteImg.setVisibility(View.VISIBLE);
            // No edit switch guards deletion here: every cell but the last offers it.
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = mDatas.get(position);
                    mDatas.remove(position);
                    notifyDataSetChanged();
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = messageWhat;

                        Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            });
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                    mDatas.get(position), holder.imageView);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        ImageView deleteImg;
    }
}
