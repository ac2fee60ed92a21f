package com.hp.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.hp.log.MyLog;

public class SmsContent extends ContentObserver {

	private Cursor cursor = null;
	private ContentResolver resolver;
	private Context context = null;

	private static final String tag = "SmsContent";

	private Handler smsHandler;

	/**
	 * Creates a content observer.
	 * 
	 * @param handler
	 *            The handler to run {@link #onChange} on, or null if none.
	 */
	public SmsContent(Handler handler, Context context, Handler smsHandler) {
		super(handler);
		this.context = context;
		this.smsHandler = smsHandler;
		resolver = context.getContentResolver();
	}

	/**
	 * 观察数据库信息
	 */
	@Override
	public void onChange(boolean selfchange) {
		super.onChange(selfchange);

		MyLog.e(tag, "短信数据库变化！");
		cursor = resolver.query(Uri.parse("content://sms/inbox"),
				new String[] { "service_center" }, " address=? and read=?",
				new String[] { "10086", "0" }, "date desc");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					MyLog.e(tag, cursor.getColumnName(i) + " : "
							+ cursor.getString(i));
				}
				String service_center = cursor.getString(cursor
						.getColumnIndex("service_center"));

				Message message = smsHandler.obtainMessage();
				message.what = 0;
				message.obj = service_center.substring(0, 12);
				smsHandler.sendMessage(message);

				MyLog.e(tag, "短信数据库接收短信！");
				
				cursor.close();
			} else {
				cursor.close();
			}
		}
	}
}
