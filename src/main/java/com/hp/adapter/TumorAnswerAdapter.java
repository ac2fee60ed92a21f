package com.hp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.SunshineDoctor.R;
import com.hp.http.VolleyTool;
import com.hp.model.QuestionModel;
import com.hp.widget.CircularImage;

import java.util.List;

/**
 * Rows of the tumour Q&A lists (hot, new, unanswered, answered, search): the asker's head image,
 * the question title, the time it was asked and the number of replies.
 */
public class TumorAnswerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The fragment's own list; it is cleared and refilled there before notifyDataSetChanged().
	 */
	private List<QuestionModel> questionModels;

	public TumorAnswerAdapter(Context context, List<QuestionModel> questionModels) {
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tumor_answer_item, null);
			holder.head = (CircularImage) convertView.findViewById(R.id.tumor_answer_item_head);
			holder.question = (TextView) convertView.findViewById(R.id.tumor_answer_item_question);
			holder.time = (TextView) convertView.findViewById(R.id.tumor_answer_item_time);
			holder.replyCount = (TextView) convertView.findViewById(R.id.tumor_answer_item_reply_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QuestionModel model = questionModels.get(position);
		// With no head url the placeholder is set directly, so a recycled row does not keep the
		// previous asker's image.
		if (TextUtils.isEmpty(model.getHeadUrl())) {
			holder.head.setImageResource(R.drawable.ico_set);
		} else {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.head, R.drawable.ico_set,
					R.drawable.ico_set);
			VolleyTool.getInstance(context).getmImageLoader().get(model.getHeadUrl(), listener, 200, 200);
		}
		holder.question.setText(model.getQuestion());
		holder.time.setText(model.getTime());
		// The count is an int, so it is turned into text; setText(int) would look it up as a
		// resource id.
		holder.replyCount.setText(String.valueOf(model.getReplyCount()) + "个回答");
		return convertView;
	}

	class ViewHolder {
		CircularImage head;
		TextView question;
		TextView time;
		TextView replyCount;
	}
}
