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
 * The user's cared-for people on the free question screen, one per row with name, sex and age;
 * the activity reads the tapped row from its own list.
 */
public class FreeQuestionPersonAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PatientRecordModel> personModels;

	public FreeQuestionPersonAdapter(Context context, ArrayList<PatientRecordModel> personModels) {
		this.context = context;
		this.personModels = personModels;
	}

	@Override
	public int getCount() {
		return personModels.size();
	}

	@Override
	public PatientRecordModel getItem(int position) {
		return personModels.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.free_question_person_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.free_question_person_item_name);
			holder.sex = (TextView) convertView.findViewById(R.id.free_question_person_item_sex);
			holder.age = (TextView) convertView.findViewById(R.id.free_question_person_item_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PatientRecordModel model = personModels.get(position);
		holder.name.setText(model.getPatientName());
		// 1 = male, 0 = female.
		holder.sex.setText(model.getPatientSex() == 1 ? "男" : "女");
		holder.age.setText(model.getPatientAge() + "岁");
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView sex;
		TextView age;
	}
}
