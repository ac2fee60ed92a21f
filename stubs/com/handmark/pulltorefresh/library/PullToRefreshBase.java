/*
 * Stand-in for Android-PullToRefresh's base view (com.handmark.pulltorefresh.library.PullToRefreshBase,
 * 2.1.x with the local isShownHeader/isShownFooter patch). A small working replacement built in
 * code: a vertical LinearLayout holding the refreshable view and a loading row at each end.
 * Touch handling: a vertical drag that starts while the view is at its top (down) or its end (up),
 * as the Mode allows, pulls that end; releasing after a drag of at least
 * FRICTION * PULL_THRESHOLD_DP (100dp) starts refreshing it and calls onPullDownToRefresh /
 * onPullUpToRefresh; a shorter drag springs back. onRefreshComplete() ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The drag distance is divided by this to give the pulled distance. */
	static final float FRICTION = 2.0f;
	/** Pulled distance (dp) past which releasing starts a refresh. */
	static final int PULL_THRESHOLD_DP = 50;

	private final T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final int touchSlop;
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> onRefreshListener;

	private float initialX, initialY;
	private LoadingLayout pullingLayout; // the end being dragged, null when not dragging
	private LoadingLayout refreshingLayout; // the end refreshing, null when idle

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = Math.round(PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addHeaderLayout(refreshableView, headerLayout);
		super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Creates the wrapped view; the XML attributes are passed on, as the real library does. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Puts the start loading row in place; by default above the refreshable view. */
	protected void addHeaderLayout(T refreshableView, View header) {
		super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		if (refreshingLayout != null) {
			refreshingLayout.reset();
			refreshingLayout = null;
		}
	}

	/** True while the start (header) end is refreshing. */
	public boolean isShownHeader() {
		return refreshingLayout == headerLayout;
	}

	/** True while the end (footer) end is refreshing. */
	public boolean isShownFooter() {
		return refreshingLayout == footerLayout;
	}

	/** The labels of the start and/or end loading rows. */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) headerLayout.setPullLabel(label);
				if (includeEnd) footerLayout.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) headerLayout.setRefreshingLabel(label);
				if (includeEnd) footerLayout.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) headerLayout.setReleaseLabel(label);
				if (includeEnd) footerLayout.setReleaseLabel(label);
			}
		};
	}

	/** Children declared in XML go into the refreshable view (for the ScrollView variant). */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("The refreshable view cannot hold child views");
		}
	}

	private boolean isPullable() {
		return mode != Mode.DISABLED && refreshingLayout == null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isPullable()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		default:
			break;
		}
		return pullingLayout != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullable()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return (mode.permitsPullFromStart() && isReadyForPullStart())
					|| (mode.permitsPullFromEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			if (pullingLayout != null) {
				int distance = pulledDistance(ev);
				pullingLayout.pulled(distance, distance >= threshold);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullingLayout == null) {
				return false;
			}
			LoadingLayout pulled = pullingLayout;
			pullingLayout = null;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulledDistance(ev, pulled) >= threshold) {
				startRefreshing(pulled);
			} else {
				pulled.reset();
			}
			return true;
		default:
			return pullingLayout != null;
		}
	}

	private void startTouch(MotionEvent ev) {
		initialX = ev.getX();
		initialY = ev.getY();
		pullingLayout = null;
	}

	/** Starts a pull once the drag is vertical, past the touch slop, and the view is at that end. */
	private void startDragIfPulled(MotionEvent ev) {
		if (pullingLayout != null) {
			return;
		}
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
			pullingLayout = headerLayout;
		} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			pullingLayout = footerLayout;
		}
	}

	private int pulledDistance(MotionEvent ev) {
		return pulledDistance(ev, pullingLayout);
	}

	private int pulledDistance(MotionEvent ev, LoadingLayout end) {
		float dy = ev.getY() - initialY;
		return Math.round(Math.max(0f, end == headerLayout ? dy : -dy) / FRICTION);
	}

	private void startRefreshing(LoadingLayout end) {
		if (onRefreshListener == null) {
			end.reset();
			return;
		}
		refreshingLayout = end;
		end.refreshing();
		if (end == headerLayout) {
			onRefreshListener.onPullDownToRefresh(this);
		} else {
			onRefreshListener.onPullUpToRefresh(this);
		}
	}
}
