/*
 * Part of the stand-in for Android-PullToRefresh (its internal LoadingLayout): the row shown at
 * the pulled end, built in code. A label (pull / release / refreshing text) and a small spinner
 * while refreshing; gone while idle.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private final TextView label;
	private final ProgressBar progress;
	private CharSequence pullLabel = "Pull to refresh...";
	private CharSequence refreshingLabel = "Loading...";
	private CharSequence releaseLabel = "Release to refresh...";
	private int state = IDLE;

	LoadingLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = Math.round(10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		label = new TextView(context);
		label.setPadding(pad, 0, 0, 0);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		reset();
	}

	/** Shows the pull (or, past the threshold, release) label, stretched to the pulled distance. */
	void pulled(int distance, boolean pastThreshold) {
		setMinimumHeight(distance);
		show(pastThreshold ? RELEASE : PULL);
	}

	void refreshing() {
		setMinimumHeight(0);
		show(REFRESHING);
	}

	void reset() {
		setMinimumHeight(0);
		show(IDLE);
	}

	private void show(int newState) {
		state = newState;
		setVisibility(state == IDLE ? View.GONE : View.VISIBLE);
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		label.setText(state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		show(state);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		show(state);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		show(state);
	}
}
