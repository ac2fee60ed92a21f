/*
 * Lists appointment records with type, expert name, time, hospital and a status label. Each bind
 * sets click handlers for the row's position. The hospital name either opens HospitalInfoActivity
 * with an integer hosId or shows the hospital text in a one-button dialog, depending on the
 * appointment type. The phone icon starts an ACTION_VIEW intent on a tel: URI, and the address
 * area takes clicks without acting. The status number picks one of three labels and colours.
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
import com.hp.activity.HospitalInfoActivity;
import com.hp.log.MyLog;
import com.hp.model.AppointRecordModel;
import com.hp.utils.MyAlertDialog;

import java.util.ArrayList;

/**
 * 预约记录适配器
 */
public class AppointRecordAdapter extends BaseAdapter {
    Context context;
    /**
     * The list is held by reference and read again inside the click handlers, so a tap uses
     * whatever the list holds at that position at tap time.
     */
    ArrayList<AppointRecordModel> appointRecordModels;

    public AppointRecordAdapter(Context context, ArrayList<AppointRecordModel> appointRecordModels) {
        this.context = context;
        this.appointRecordModels = appointRecordModels;
    }

    @Override
    public int getCount() {
        return appointRecordModels.size();
    }

    @Override
    public AppointRecordModel getItem(int position) {
        return appointRecordModels.get(position);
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
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.doc_appoint_item, null);
            holder.state = (TextView) convertView.findViewById(R.id.doc_appoint_item_state);
            holder.appointType = (TextView) convertView.findViewById(R.id.doc_appoint_item_type);
            holder.docName = (TextView) convertView.findViewById(R.id.doc_appoint_item_doc);
            holder.appointTime = (TextView) convertView.findViewById(R.id.doc_appoint_item_time);
            holder.hosName = (TextView) convertView.findViewById(R.id.doc_appoint_item_hos);
            // Kept as a plain View because only its click listener is set.
            holder.addressLayout = convertView.findViewById(R.id.doc_appoint_item_address_layout);
            holder.phoneImg = (ImageView) convertView.findViewById(R.id.doc_appoint_item_phoneImg);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.appointType.setText(appointRecordModels.get(position).getAppointType());
        holder.docName.setText(appointRecordModels.get(position).getExpertName());
        holder.appointTime.setText(appointRecordModels.get(position).getAppointTime());
        holder.hosName.setText(appointRecordModels.get(position).getExpertHos());

        //地址不做跳转
        holder.addressLayout.setOnClickListener(new View.OnClickListener() {
            // Setting even an empty listener makes the area consume its taps, so they do not reach
            // the list's item click.
            @Override
            public void onClick(View view) {
            }
        });

        //点击医院信息进行跳转
        holder.hosName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //若是预约医生，点击进入医院信息界面，否则显示地址
                if (appointRecordModels.get(position).getAppointType().equals("预约医生")) {
                    // This branch runs only when the type text equals 预约医生 exactly; any other
                    // wording goes to the address dialog. An empty or missing hosId makes the
                    // click do nothing; otherwise the id is parsed and passed as an int extra
                    // under "hosId".
                    String hosId = appointRecordModels.get(position).getHosId();
                    if (!TextUtils.isEmpty(hosId)) {
                        Intent intent = new Intent(context, HospitalInfoActivity.class);
                        intent.putExtra("hosId", Integer.parseInt(hosId));
                        context.startActivity(intent);
                    }
                } else {
                    String address = appointRecordModels.get(position).getExpertHos();
                    showDialog(position, address);
                }
            }
        });

        //预约电话点击事件
        holder.phoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = appointRecordModels.get(position).getAppointPhone();
                // Only non-empty numbers start the intent; e.g. "12345" becomes the URI tel:12345.
                if (!TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            }
        });

        //状态有三种，1：预约成功；2：预约结束； 其他：预约中
        int state = appointRecordModels.get(position).getAppointStatus();
        MyLog.e("MyAppointDocAdapter", "预约状态： " + state);
        // Colours come from app resources. Status 1 shows 预约成功 in my_pink and 2 shows 预约结束 in
        // my_green, while 0, 3 or negative values all fall to 预约中 in my_red.
        if (state == 1) {
            holder.state.setText("预约成功");
            holder.state.setTextColor(context.getResources().getColor(R.color.my_pink));
        } else if (state == 2) {
            holder.state.setText("预约结束");
            holder.state.setTextColor(context.getResources().getColor(R.color.my_green));
        } else {
            holder.state.setText("预约中");
            holder.state.setTextColor(context.getResources().getColor(R.color.my_red));
        }
        return convertView;
    }

    /**
     * 进行地址显示
     */
    public void showDialog(int position, String address) {
        // Passes the title 地址 and the address text to a MyAlertDialog with empty ok and Cancel
        // callbacks, then shows it with the app's sure string as the confirmation label.
        new MyAlertDialog(context, 0, "地址", address) {
            @Override
            public void ok() {

            }

            @Override
            public void Cancel() {

            }
        }.showConfirmation(context.getString(R.string.sure));
    }

    class ViewHolder {
        TextView state;
        TextView appointType;
        TextView docName;
        TextView appointTime;
        TextView hosName;
        View addressLayout;
        ImageView phoneImg;
    }

}
