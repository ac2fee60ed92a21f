package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.model.PatientRecordModel;

import java.util.ArrayList;

/**
 * The user's medical records (patient name, sex and age) to pick from when creating a cared-for
 * person. CreateCarePeopleActivity only declares a field of this type and never builds it.
 */
public class SelectPatientMedicalAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PatientRecordModel> patientModels;

	public SelectPatientMedicalAdapter(Context context, ArrayList<PatientRecordModel> patientModels) {
		this.context = context;
		this.patientModels = patientModels;
	}

	@Override
	public int getCount() {
		return patientModels.size();
	}

	@Override
	public PatientRecordModel getItem(int position) {
		return patientModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_patient_medical_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.select_patient_medical_item_name);
			holder.sexAndAge = (TextView) convertView.findViewById(R.id.select_patient_medical_item_sex_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PatientRecordModel model = patientModels.get(position);
		holder.name.setText(model.getPatientName());
		// 1 = male, 0 = female.
		holder.sexAndAge.setText((model.getPatientSex() == 1 ? "男" : "女") + "  " + model.getPatientAge() + "岁");
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView sexAndAge;
	}
}
