/*
 * Lists question records, showing each question with its newest reply. Rows follow the holder
 * pattern: the two text views are found once when a row is inflated, kept in its tag, and filled
 * again from the list item on every bind.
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
import com.hp.model.QuestionModel;

import java.util.ArrayList;

public class QuestionRecordAdapter extends BaseAdapter {

	Context context;
	ArrayList<QuestionModel> questionModels;
	int count;

	public QuestionRecordAdapter(Context context,
			ArrayList<QuestionModel> questionModels) {

		this.context = context;
		this.questionModels = questionModels;
	}

	@Override
	public int getCount() {
		return questionModels.size();
	}

	@Override
	public QuestionModel getItem(int position) {
		return questionModels.get(position);
	}

	/**
	 * The position is returned as the id, so ids shift whenever the backing list changes.
	 */
	@Override
	public long getItemId(int positiopn) {
		return positiopn;
	}

	@Override
	public View getView(int positiopn, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the inflater does not apply the layout parameters
			// of the root of question_record_item.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_record_item, null);
			holder.question = (TextView) convertView
					.findViewById(R.id.question_record_item_question);
			holder.questionReply = (TextView) convertView
					.findViewById(R.id.question_record_item_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are overwritten on each call, so a recycled row never shows an earlier
		// question.
		holder.question.setText(questionModels.get(positiopn).getQuestion());
		holder.questionReply.setText(questionModels.get(positiopn)
				.getNewReply());
		return convertView;
	}

	class ViewHolder {
		TextView question;
		TextView questionTime;
		TextView questionReply;
		TextView paitentSexAndAge;
		ImageView stateImg;

	}

}
