/*
 * Lists questions, each row showing the question text, its reply count and its newest reply.
 * getView uses the holder pattern: it caches the three text views in the row's tag when the row is
 * inflated and rewrites all three from the list item on every bind, so recycled rows show current
 * data.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.model.QuestionModel;

import java.util.ArrayList;

public class QuestionReplyAdapter extends BaseAdapter {

	Context context;
	ArrayList<QuestionModel> questionModels;
	int count;

	public QuestionReplyAdapter(Context context, ArrayList<QuestionModel> questionModels) {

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

	@Override
	public long getItemId(int positiopn) {
		// The position doubles as the id, so ids follow slots and shift when the list changes.
		return positiopn;
	}

	@Override
	public View getView(int positiopn, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.question_reply_item, null);
			holder.question = (TextView) convertView.findViewById(R.id.question_reply_item_question);
			holder.myReply = (TextView) convertView.findViewById(R.id.question_reply_item_my);
			holder.newReply = (TextView) convertView.findViewById(R.id.question_reply_item_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.question.setText(questionModels.get(positiopn).getQuestion());
		// String.valueOf turns the count into text; setText given a bare int would instead look up
		// a string resource with that id.
		holder.myReply.setText(String.valueOf(questionModels.get(positiopn).getReplyCount()));
		holder.newReply.setText(questionModels.get(positiopn).getNewReply());

		return convertView;
	}

	class ViewHolder {
		TextView question;
		TextView myReply;
		TextView newReply;
	}

}
