package com.hp.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontal banner flow. It shows one adapter view at a time and keeps only that view and its
 * two neighbours, so a looping adapter with a huge count costs no more than three views. The user
 * swipes from one view to the next; with startAutoFlowTimer it also moves on by itself every
 * timeSpan ms (from the last view back to the first). A touch pauses the automatic flow until the
 * finger is lifted, and stopAutoFlowTimer ends it.
 * <p>
 * The side buffer (setSideBuffer / setmSideBuffer) is the number of real pictures: the
 * CircleFlowIndicator draws that many dots and marks position % count.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private static final int SNAP_VELOCITY = 1000;
	private static final int MAX_SNAP_DURATION = 600;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/** the child views, in the same order as the children of this group */
	private LinkedList<View> mLoadedViews = new LinkedList<View>();
	private LinkedList<View> mRecycledViews = new LinkedList<View>();
	/** index of the shown view among the loaded views */
	private int mCurrentBufferIndex;
	/** adapter position of the shown view */
	private int mCurrentAdapterIndex;
	private int mNextScreen = INVALID_SCREEN;
	/** scroll to the shown view at the next layout */
	private boolean mForceScroll = true;
	private int mLastLayoutWidth = -1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mDownX;
	private float mDownY;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;

	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	private CircleFlowIndicator mIndicator;
	/** the scroll view around the banner, kept from taking horizontal drags */
	private ViewGroup mViewGroup;
	/** 实际图片张数 */
	private int mSideBuffer = 0;

	private long timeSpan = 3000;
	private boolean isAutoFlow = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mFlowRunnable = new Runnable() {

		@Override
		public void run() {
			showNext();
			if (isAutoFlow) {
				mHandler.removeCallbacks(this);
				mHandler.postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	// ------------------------------------------------------------------ adapter

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		removeAllViewsInLayout();
		mLoadedViews.clear();
		mRecycledViews.clear();
		mCurrentAdapterIndex = 0;
		mCurrentBufferIndex = 0;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
			setSelection(0);
		} else {
			requestLayout();
			invalidate();
		}
	}

	@Override
	public View getSelectedView() {
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex)
				: null;
	}

	/**
	 * Shows the item at position (limited to the adapter's range) without animation.
	 */
	@Override
	public void setSelection(int position) {
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		for (View view : mLoadedViews) {
			mRecycledViews.add(view);
		}
		mLoadedViews.clear();
		removeAllViewsInLayout();
		mCurrentBufferIndex = 0;
		mCurrentAdapterIndex = 0;
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			requestLayout();
			invalidate();
			return;
		}
		int count = mAdapter.getCount();
		position = Math.max(0, Math.min(position, count - 1));
		for (int i = Math.max(0, position - 1); i <= Math.min(count - 1, position + 1); i++) {
			mLoadedViews.addLast(makeAndAddView(i, true));
			if (i == position) {
				mCurrentBufferIndex = mLoadedViews.size() - 1;
			}
		}
		mCurrentAdapterIndex = position;
		mForceScroll = true;
		layoutChildrenNow();
		requestLayout();
		invalidate();
		notifyIndicator();
	}

	private View makeAndAddView(int position, boolean addToEnd) {
		View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.removeFirst();
		View child = mAdapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, addToEnd ? -1 : 0, params, true);
		return child;
	}

	private class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			setSelection(mCurrentAdapterIndex);
		}

		@Override
		public void onInvalidated() {
			setSelection(mCurrentAdapterIndex);
		}
	}

	// ------------------------------------------------------------------ settings

	/**
	 * 设置实际图片张数 (the number of indicator dots)
	 */
	public void setSideBuffer(int sideBuffer) {
		this.mSideBuffer = Math.max(0, sideBuffer);
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
			notifyIndicator();
		}
	}

	/**
	 * Same as setSideBuffer.
	 */
	public void setmSideBuffer(int sideBuffer) {
		setSideBuffer(sideBuffer);
	}

	/**
	 * @return the number of real pictures set with setSideBuffer
	 */
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
			notifyIndicator();
		}
	}

	/**
	 * 设置外层的滚动控件: it is kept from intercepting while the banner is dragged sideways.
	 */
	public void setViewGroup(ViewGroup viewGroup) {
		this.mViewGroup = viewGroup;
	}

	/**
	 * 设置自动轮播的时间间隔（毫秒）
	 */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/**
	 * 开始自动轮播: the first move comes timeSpan ms from now.
	 */
	public void startAutoFlowTimer() {
		isAutoFlow = true;
		mHandler.removeCallbacks(mFlowRunnable);
		mHandler.postDelayed(mFlowRunnable, timeSpan);
	}

	/**
	 * 停止自动轮播
	 */
	public void stopAutoFlowTimer() {
		isAutoFlow = false;
		mHandler.removeCallbacks(mFlowRunnable);
	}

	private void pauseAutoFlow() {
		mHandler.removeCallbacks(mFlowRunnable);
	}

	private void resumeAutoFlow() {
		if (isAutoFlow) {
			mHandler.removeCallbacks(mFlowRunnable);
			mHandler.postDelayed(mFlowRunnable, timeSpan);
		}
	}

	/** moves one item on; from the last item back to the first */
	private void showNext() {
		if (mAdapter == null || mTouchState != TOUCH_STATE_REST || mNextScreen != INVALID_SCREEN) {
			return;
		}
		int count = mAdapter.getCount();
		if (count <= 1) {
			return;
		}
		if (mCurrentAdapterIndex + 1 >= count) {
			setSelection(0);
		} else if (getWidth() <= 0 || mCurrentBufferIndex + 1 >= getChildCount()) {
			setSelection(mCurrentAdapterIndex + 1);
		} else {
			snapToScreen(mCurrentBufferIndex + 1);
		}
	}

	/**
	 * Public so that the fragments can pass rotation on: the shown view is kept after the width
	 * changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mScroller.forceFinished(true);
		if (mNextScreen != INVALID_SCREEN) {
			int next = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(next - mCurrentBufferIndex);
		}
		mForceScroll = true;
		requestLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		resumeAutoFlow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pauseAutoFlow();
	}

	// ------------------------------------------------------------------ measure and layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec : MeasureSpec
				.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec;
			if (heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
						child.getLayoutParams().height);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = widthMode == MeasureSpec.UNSPECIFIED ? maxWidth : widthSize;
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(maxHeight, heightSize);
		} else {
			height = maxHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
		}
		if ((mForceScroll || width != mLastLayoutWidth) && mScroller.isFinished()
				&& mTouchState == TOUCH_STATE_REST) {
			mForceScroll = false;
			mLastLayoutWidth = width;
			scrollTo(mCurrentBufferIndex * width, 0);
		}
	}

	/**
	 * Lays the children out at once after they changed, so the next frame already shows the
	 * right view; a full layout pass follows.
	 */
	private void layoutChildrenNow() {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.isLayoutRequested() || child.getMeasuredWidth() != width) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
		}
		scrollTo(mCurrentBufferIndex * width, 0);
		mForceScroll = false;
		mLastLayoutWidth = width;
	}

	// ------------------------------------------------------------------ scrolling

	private void snapToDestination() {
		int width = getWidth();
		if (width <= 0) {
			return;
		}
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int newX = whichScreen * getWidth();
		int delta = newX - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0,
				Math.min(Math.abs(delta) * 2, MAX_SNAP_DURATION));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			int next = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(next - mCurrentBufferIndex);
		}
	}

	/**
	 * After a move by one view: drops the view that is now two away and loads the new neighbour.
	 */
	private void postViewSwitched(int direction) {
		if (direction == 0 || mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (direction > 0) {
			mCurrentAdapterIndex++;
			mCurrentBufferIndex++;
			if (mCurrentBufferIndex > 1) {
				recycleView(mLoadedViews.removeFirst());
				mCurrentBufferIndex--;
			}
			int newPosition = mCurrentAdapterIndex + 1;
			if (newPosition < count) {
				mLoadedViews.addLast(makeAndAddView(newPosition, true));
			}
		} else {
			mCurrentAdapterIndex--;
			mCurrentBufferIndex--;
			if (mLoadedViews.size() - 1 - mCurrentBufferIndex > 1) {
				recycleView(mLoadedViews.removeLast());
			}
			int newPosition = mCurrentAdapterIndex - 1;
			if (newPosition >= 0) {
				mLoadedViews.addFirst(makeAndAddView(newPosition, false));
				mCurrentBufferIndex++;
			}
		}
		layoutChildrenNow();
		requestLayout();
		invalidate();
		notifyIndicator();
	}

	private void recycleView(View view) {
		removeViewInLayout(view);
		mRecycledViews.add(view);
	}

	private void notifyIndicator() {
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentAdapterIndex);
		}
	}

	// ------------------------------------------------------------------ touch

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		addMovement(ev);
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pauseAutoFlow();
			mDownX = x;
			mDownY = y;
			mLastMotionX = x;
			if (mScroller.isFinished()) {
				mTouchState = TOUCH_STATE_REST;
			} else {
				// 手指按住正在滑动的图片：停在当前位置
				mScroller.forceFinished(true);
				mNextScreen = INVALID_SCREEN;
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING) {
				startScrollIfHorizontal(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		default:
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		addMovement(ev);
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pauseAutoFlow();
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				mNextScreen = INVALID_SCREEN;
			}
			mDownX = x;
			mDownY = y;
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING) {
				startScrollIfHorizontal(x, y);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX -= deltaX;
				int maxScrollX = (getChildCount() - 1) * getWidth();
				int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
				scrollTo(newX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING && mVelocityTracker != null) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
					// 向右快速滑动：上一张
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& mCurrentBufferIndex < getChildCount() - 1) {
					// 向左快速滑动：下一张
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					snapToDestination();
				}
			} else {
				snapToDestination();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private void addMovement(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void startScrollIfHorizontal(float x, float y) {
		int xDiff = (int) Math.abs(x - mDownX);
		int yDiff = (int) Math.abs(y - mDownY);
		if (xDiff > mTouchSlop && xDiff > yDiff) {
			mTouchState = TOUCH_STATE_SCROLLING;
			mLastMotionX = x;
			// 横向拖动时不让外层滚动控件拦截
			if (mViewGroup != null) {
				mViewGroup.requestDisallowInterceptTouchEvent(true);
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void endTouch() {
		mTouchState = TOUCH_STATE_REST;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		resumeAutoFlow();
	}
}
