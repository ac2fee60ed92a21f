/*
 * Lists medical records for picking one, showing the patient name, time and a selected or
 * unselected icon per row. Selection is a single index held by the adapter. setSelectedPosition
 * stores it and getView compares each row's position against it, so the caller must call
 * notifyDataSetChanged afterwards for the icons to change.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.model.MedicalRecordModel;

import java.util.ArrayList;

public class AppointMedicalAdapter extends BaseAdapter {

    Context context;

    /**
     * -1 matches no row, so nothing is selected until setSelectedPosition is called; an index past
     * the end also selects nothing.
     */
    private int selectedPosition = -1;

    ArrayList<MedicalRecordModel> medicalRecordModels;

    public AppointMedicalAdapter(Context context, ArrayList<MedicalRecordModel> medicalRecordModels) {
        this.context = context;
        this.medicalRecordModels = medicalRecordModels;
    }

    @Override
    public int getCount() {
        return medicalRecordModels.size();
    }

    @Override
    public MedicalRecordModel getItem(int position) {
        return medicalRecordModels.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.doc_appoint_medical_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.doc_appoint_item_medical_docName);
            holder.time = (TextView) convertView.findViewById(R.id.doc_appoint_item_medical_time);
            holder.imageView = (ImageView) convertView.findViewById(R.id.doc_appoint_item_medical_select);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Both branches set an image because a recycled row would otherwise keep its earlier icon.
        // With selection 2, row 2 gets the selected icon and rows 0, 1 and 3 the unselected one.
        if (selectedPosition == position)
            holder.imageView.setImageResource(R.drawable.icon_medical_select);
        else
            holder.imageView.setImageResource(R.drawable.icon_medical_unselect);

        holder.name.setText(medicalRecordModels.get(position).getPatientName());
        holder.time.setText(medicalRecordModels.get(position).getTime());

        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    class ViewHolder {
        private TextView name, time;
        private ImageView imageView;
    }
}
