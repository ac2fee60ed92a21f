package com.hp.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Helps activities hide the soft keyboard when the user touches outside the focused EditText.
 */
public class SoftInputUtil {

	/**
	 * 点击输入框以外区域时隐藏软键盘
	 * 
	 * @param v the focused view (may be null)
	 * @param event a touch event in window coordinates, as given to Activity.dispatchTouchEvent
	 * @return true only when v is an EditText and the touch is outside it
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			float x = event.getX();
			float y = event.getY();
			// 点击的是输入框区域，保留软键盘
			return !(x > left && x < right && y > top && y < bottom);
		}
		return false;
	}
}
