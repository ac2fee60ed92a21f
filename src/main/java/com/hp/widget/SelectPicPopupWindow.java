package com.hp.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.hp.SunshineDoctor.R;

/**
 * Bottom popup offering 拍照 (R.id.handler_take_pic), 从相册选择 (R.id.handler_get_pic) and 取消.
 * Clicks on the first two go to the caller's listener, which dismisses the popup itself; 取消 and
 * a touch outside dismiss it. Show it with showAtLocation(root, Gravity.BOTTOM |
 * Gravity.CENTER_HORIZONTAL, 0, 0).
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.select_pic_popup_window, null);
		Button btnTakePhoto = (Button) mMenuView.findViewById(R.id.handler_take_pic);
		Button btnPickPhoto = (Button) mMenuView.findViewById(R.id.handler_get_pic);
		Button btnCancel = (Button) mMenuView.findViewById(R.id.handler_cancel);
		// 取消按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		btnTakePhoto.setOnClickListener(itemsOnClick);
		btnPickPhoto.setOnClickListener(itemsOnClick);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 从底部滑入的动画
		setAnimationStyle(android.R.style.Animation_InputMethod);
		// A background is needed for a touch outside (or back) to dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}
}
