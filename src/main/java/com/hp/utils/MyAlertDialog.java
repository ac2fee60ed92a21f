package com.hp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirmation dialog built on android.app.AlertDialog. Callers subclass it anonymously: the
 * positive button calls ok() and the negative button calls Cancel(); the dialog closes after
 * either.
 */
public abstract class MyAlertDialog {

	private Context context;
	private int iconResId;
	private String title;
	private String message;

	/**
	 * @param iconResId drawable id of the title icon, 0 for none
	 */
	public MyAlertDialog(Context context, int iconResId, String title, String message) {
		this.context = context;
		this.iconResId = iconResId;
		this.title = title;
		this.message = message;
	}

	/** 点击确定按钮 */
	public abstract void ok();

	/** 点击取消按钮 */
	public abstract void Cancel();

	/**
	 * 显示带确定、取消两个按钮的对话框
	 */
	public void showConfirmation(String positiveText, String negativeText) {
		AlertDialog.Builder builder = createBuilder();
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ok();
			}
		});
		builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Cancel();
			}
		});
		builder.show();
	}

	/**
	 * 显示只有一个按钮的对话框，按钮调用 ok()
	 */
	public void showConfirmation(String positiveText) {
		AlertDialog.Builder builder = createBuilder();
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ok();
			}
		});
		builder.show();
	}

	private AlertDialog.Builder createBuilder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (iconResId != 0) {
			builder.setIcon(iconResId);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		return builder;
	}
}
