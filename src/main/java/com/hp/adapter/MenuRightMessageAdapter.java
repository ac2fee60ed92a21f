package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.SunshineDoctor.R;
import com.hp.model.MessageModel;

import java.util.ArrayList;

/**
 * Message centre rows of the right-hand menu: a type label, the message text, the push time and
 * an unread mark for messages whose state is 2.
 */
public class MenuRightMessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The fragment's own list; it changes rows in place (read state, paging) and then calls
	 * notifyDataSetChanged().
	 */
	private ArrayList<MessageModel> messageModels;

	public MenuRightMessageAdapter(Context context, ArrayList<MessageModel> messageModels) {
		this.context = context;
		this.messageModels = messageModels;
	}

	@Override
	public int getCount() {
		return messageModels.size();
	}

	@Override
	public MessageModel getItem(int position) {
		return messageModels.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.menu_right_message_item, null);
			holder.type = (TextView) convertView.findViewById(R.id.menu_right_message_item_type);
			holder.unread = (TextView) convertView.findViewById(R.id.menu_right_message_item_unread);
			holder.content = (TextView) convertView.findViewById(R.id.menu_right_message_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.menu_right_message_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageModel model = messageModels.get(position);
		holder.type.setText(getTypeText(model.getMessageType()));
		holder.content.setText(model.getMessageContent());
		holder.time.setText(model.getMessageTime());
		// 2 = unread; the fragment sets 1 once the server has the message marked as read. Both
		// branches are needed because recycled rows keep their previous visibility.
		if (model.getMessageState() == 2) {
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Label for mess_type: 1 question, 2 appointment, 4 doctor reply; anything else is a plain
	 * notice, which opens nothing when tapped.
	 */
	private String getTypeText(int messageType) {
		switch (messageType) {
		case 1:
			return "问答消息";
		case 2:
			return "预约消息";
		case 4:
			return "医生回复";
		default:
			return "系统通知";
		}
	}

	class ViewHolder {
		TextView type;
		TextView unread;
		TextView content;
		TextView time;
	}
}
