/*
 * Bridge object handed to WebView JavaScript. Page script can show a toast, fetch the stored user
 * id and token as a JSON string, and send JSON back. The returned JSON is parsed and posted to a
 * Handler, because bridge calls arrive off the UI thread. userId and token are read once in the
 * constructor, and setHandler must be called before page script calls getJsonFromHtml.
 */
package com.hp.myInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.hp.config.UserInfor;
import com.hp.log.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToastForJs {

	private Context mContext;
	private String userId;
	private String token;
	private String tag = "AndroidToastForJs";
	private JSONObject response;
	private Handler handler;

	public AndroidToastForJs(Context context) {
		mContext = context;
		userId = UserInfor.getUseId(mContext);
		token = UserInfor.getToken(mContext);
	}

	// 一个只有一个参数的接口
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public String jsontohtml() {
		JSONObject map = null;
		try {
			map = new JSONObject();
			map.put("user_id", userId);
			map.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map.toString();
	}

	@JavascriptInterface
	public void getJsonFromHtml(String result) {
		MyLog.e(tag, "返回的结果: "+ result.toString());
		try {
			// Malformed JSON throws here and is only printed, so no message reaches the Handler.
			response = new JSONObject(result);
			Message msg = handler.obtainMessage();
			// The receiving Handler must check for this what code to pick up the parsed response.
			msg.what = 4;
			msg.obj = response;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
