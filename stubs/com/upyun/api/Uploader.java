/*
 * Stand-in for the app's customised UpYun form-API uploader (com.upyun.api.Uploader). UpYun itself
 * cannot be reached, so the file goes to the app server's UpYun replacement, through the block
 * stand-in UploaderManager (same endpoint: POST of the raw bytes to
 * UrlConfig.ip + "/upyun/" + bucket + "?policy=..&signature=..", on a background thread).
 * The outcome reaches the handler as a Message: what = successWhat with obj = the reply
 * JSONObject, or what = failWhat with obj = the error JSONObject (or null); both carry the local
 * path in the data Bundle as "sourceFile".
 */
package com.upyun.api;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.upyun.api.utils.UpYunConfigSet;
import com.upyun.api.utils.UpYunException;
import com.upyun.block.api.listener.CompleteListener;
import com.upyun.block.api.main.UploaderManager;

public class Uploader {

	/** Built-in bucket and form API secret used by upLoadFile. */
	private static final String BUCKET = "xh-01";
	private static final String FORM_API_SECRET = "YOUR_UPYUN_FORM_API_SECRET";
	private static final int EXPIRE_SECONDS = 600;

	/** Uploads with a policy and signature made by the caller; the bucket is read from the policy. */
	public static void myUploadFile(Context ctx, String policy, String signature, String localFilePath,
			String picName, Handler handler, int successWhat, int failWhat) {
		String bucket;
		try {
			bucket = new JSONObject(new String(Base64.decode(policy, Base64.DEFAULT), "UTF-8")).getString("bucket");
		} catch (Exception e) {
			deliver(handler, failWhat, null, localFilePath);
			return;
		}
		upload(bucket, policy, signature, localFilePath, handler, successWhat, failWhat);
	}

	/** Uploads to saveKey in the built-in bucket, with a policy and signature made here. */
	public static void upLoadFile(String localFilePath, String saveKey, Handler handler, int successWhat, int failWhat) {
		try {
			String policy = UpYunConfigSet.makePolicy(saveKey, System.currentTimeMillis() / 1000 + EXPIRE_SECONDS, BUCKET);
			String signature = UpYunConfigSet.signature(policy + "&" + FORM_API_SECRET);
			upload(BUCKET, policy, signature, localFilePath, handler, successWhat, failWhat);
		} catch (UpYunException e) {
			deliver(handler, failWhat, null, localFilePath);
		}
	}

	private static void upload(String bucket, String policy, String signature, final String localFilePath,
			final Handler handler, final int successWhat, final int failWhat) {
		UploaderManager.getInstance(bucket).upload(policy, signature, new File(localFilePath), null,
				new CompleteListener() {
					@Override
					public void result(boolean isComplete, String result, String error) {
						JSONObject reply = null;
						try {
							reply = new JSONObject(isComplete ? result : error);
						} catch (JSONException e) {
							isComplete = false;
						}
						deliver(handler, isComplete ? successWhat : failWhat, reply, localFilePath);
					}
				});
	}

	private static void deliver(Handler handler, int what, Object obj, String sourceFile) {
		Message msg = handler.obtainMessage(what, obj);
		Bundle data = new Bundle();
		data.putString("sourceFile", sourceFile);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
