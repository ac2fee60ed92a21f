package com.hp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.hp.http.ConnectNet;
import com.hp.log.MyLog;

/**
 * One loading dialog for the whole app (not android.app.ProgressDialog). start shows it, replacing
 * one still shown; stop closes it and does nothing when none is shown. When the user cancels it,
 * the request with the given tag is cancelled on connectNet, if one is given.
 */
public class ProgressDialog {

	private static String tag = "ProgressDialog";
	private static android.app.ProgressDialog progressDialog;

	/**
	 * 显示加载框，可以返回键取消
	 */
	public static void startProgressDialog(Context context, ConnectNet connectNet, String requestTag) {
		startProgressDialog(context, connectNet, true, requestTag);
	}

	/**
	 * 显示加载框
	 * 
	 * @param connectNet may be null; then cancelling only closes the dialog
	 * @param cancelable whether back cancels the dialog
	 * @param requestTag passed to connectNet.cancelRequest on cancel
	 */
	public static void startProgressDialog(Context context, final ConnectNet connectNet,
			boolean cancelable, final String requestTag) {
		stopProgressDialog();
		if (context == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			progressDialog = new android.app.ProgressDialog(context);
			progressDialog.setMessage("正在加载...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (connectNet != null) {
						connectNet.cancelRequest(requestTag);
					}
					if (progressDialog == dialog) {
						progressDialog = null;
					}
				}
			});
			progressDialog.show();
		} catch (Exception e) {
			// e.g. the window of the Activity is already gone
			MyLog.e(tag, "startProgressDialog failed: " + e);
			progressDialog = null;
		}
	}

	/**
	 * 关闭加载框
	 */
	public static void stopProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				MyLog.e(tag, "stopProgressDialog failed: " + e);
			}
			progressDialog = null;
		}
	}
}
