/*
 * Shows a grid of pictures given as strings, plus an optional trailing "add_picture.png" entry
 * drawn as the add button. Each entry is one of three things: a local file path, a name already
 * cached in the app's medical save folder, or a name on the image server. getView tries these
 * sources in that order: an existing local file, then the cached copy, then a Volley download.
 * When editing is on, each picture shows a delete icon. Clicking it removes the entry from the
 * shared list, redraws the grid and, if a handler was set, posts the removed path.
 */
package com.hp.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hp.SunshineDoctor.R;
import com.hp.config.AppSavePath;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.utils.ImageLoader;

import java.io.File;
import java.util.List;

public class AddNetWorkPictureAdapter extends BaseAdapter

{
    private Context context;
    private List<String> mDatas;
    private Handler handler;
    private int messageWhat;
    private String tag = "AddNetWorkPictureAdapter";
    //判断是否可以编辑图片
    private boolean canEdit = false;

    public AddNetWorkPictureAdapter(Context context, List<String> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    /**
     * canEdit is read when a cell is bound and again when its delete icon is clicked, so icon
     * visibility on visible cells changes only after the grid is redrawn.
     */
    public void setCanEnable(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * messageWhat becomes the what field of each delete message; without a handler, deletions
     * still change the list but no message is sent.
     */
    public void setHandler(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_addpic, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.deleteImageView = (ImageView) convertView.findViewById(R.id.imageView2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyLog.e(tag, "mDatas.get(position)  " + position + "   " + mDatas.get(position));
        MyLog.e(tag, "TextUtils.isEmpty(mDatas.get(position))  " + position + "   " + TextUtils.isEmpty(mDatas.get(position)));

        // Null or empty entries skip all binding, so the cell keeps whatever image and delete
        // listener its recycled view last had.
        if (!TextUtils.isEmpty(mDatas.get(position))) {
            String urlOrPath = mDatas.get(position);
            MyLog.e(tag, mDatas.get(position));
            MyLog.e(tag, "Uri.parse(url).getHost()  " + Uri.parse(mDatas.get(position)).getHost());
            MyLog.e(tag, "Uri.parse(url).getHost().hashCode()  ");

            MyLog.e(tag, "(position == mDatas.size() - 1)  " + (position == mDatas.size() - 1));
            MyLog.e(tag, "canEdit  " + canEdit);

            // The listener is replaced on every bind so it refers to the position this cell now
            // shows, and it checks canEdit at click time, so clicks do nothing while editing is
            // off.
            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canEdit) {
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
                }
            });
            MyLog.e(tag, "mDatas.get(position).equals(add_picture.png)  " + mDatas.get(position).equals("add_picture.png"));
            MyLog.e(tag, "position == mDatas.size() - 1  " + (position == mDatas.size() - 1));
            // The add button is recognised only when the last entry equals "add_picture.png"; that
            // name at any other position falls through and is loaded like any other picture.
            if (position == mDatas.size() - 1 && mDatas.get(position).equals("add_picture.png")) {
                MyLog.e(tag, "设置默认图片");
                holder.imageView.setImageResource(R.drawable.add_picture);
                holder.imageView.setTag(mDatas.get(position));
                holder.deleteImageView.setVisibility(View.GONE);
            } else {
                if (canEdit)
                    holder.deleteImageView.setVisibility(View.VISIBLE);
                else
                    holder.deleteImageView.setVisibility(View.GONE);

                // An existing file at the string itself means a local path, loaded through the
                // app's ImageLoader singleton in LIFO mode.
                File file = new File(urlOrPath);
                //若文件存在，说明是本地图片路径
                if (file.exists()) {
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mDatas.get(position), holder.imageView);
                    holder.imageView.setTag(mDatas.get(position));
                } else {
                    // The next steps keep the text after the last slash as the file name, e.g.
                    // "a/b/c.jpg" gives "c.jpg". With no slash, lastIndexOf returns -1 and the
                    // whole string is kept.
                    MyLog.e(tag, "urlOrPath: " + urlOrPath);
                    //截取文件名
                    String fileName = urlOrPath.substring(urlOrPath.lastIndexOf("/") + 1);
                    MyLog.e(tag, "保存文件名 fileName: " + fileName);
                    MyLog.e(tag, "存放文件路径: "+ AppSavePath.getMedicalSavePath(context));
                    //存储文件路径
                    String filePath = AppSavePath.getMedicalSavePath(context) + fileName;
                    // The cached copy is looked up by file name alone under the medical save
                    // folder, so server pictures with the same name map to the same cache file.
                    File file1 = new File(filePath);
                    MyLog.e(tag, "文件是否存在 : " + filePath + "：" + file1.exists());
                    //若文件存在，直接加载
                    if (file1.exists()) {
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(filePath, holder.imageView);
                        holder.imageView.setTag(mDatas.get(position));
                    } else {
                        //若文件不存在，从服务器加载图片 (the system property hp.images points runs and tests elsewhere)
                        String url = System.getProperty("hp.images", "http://images.example") + mDatas.get(position);
                        MyLog.e(tag, "服务器下的 url：" + url);
                        //使用Volley加载图片
                        com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(holder.imageView, R.drawable.add_picture, android.R.drawable.ic_delete);
                        // The add-picture drawable shows while loading and the system delete icon
                        // on failure, and the result is requested at most 200 by 200. This branch
                        // leaves the image view's tag as it was, unlike the local branches.
                        VolleyTool.getInstance(context).getmImageLoader().get(url, listener, 200, 200);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * =====================内部类======================
     */

    class ViewHolder {
        ImageView imageView;
        ImageView deleteImageView;
    }
}
