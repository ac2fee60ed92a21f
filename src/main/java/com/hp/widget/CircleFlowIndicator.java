package com.hp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots under a ViewFlow banner: one per real picture (ViewFlow.getViewsCount()), the current one
 * filled white, the others half-transparent. It is attached with ViewFlow.setFlowIndicator.
 */
public class CircleFlowIndicator extends View {

	private float radius;
	private float spacing;
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	/** 当前图片在实际图片中的序号 */
	private int currentPosition = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 3.5f * density;
		spacing = 8f * density;
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(0xFFFFFFFF);
		mPaintInactive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(0x88FFFFFF);
	}

	void setViewFlow(ViewFlow view) {
		this.viewFlow = view;
		requestLayout();
		invalidate();
	}

	/**
	 * Called by ViewFlow when the shown item changes.
	 * 
	 * @param position the adapter position, which can be far beyond the real count when looping
	 */
	void onSwitched(int position) {
		int count = getCount();
		currentPosition = count > 0 ? position % count : 0;
		invalidate();
	}

	private int getCount() {
		return viewFlow != null ? viewFlow.getViewsCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float contentWidth = count * 2 * radius + (count - 1) * spacing;
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + radius + i * (2 * radius + spacing);
			canvas.drawCircle(cx, cy, radius, i == currentPosition ? mPaintActive : mPaintInactive);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int desiredWidth = (int) (getPaddingLeft() + getPaddingRight()
				+ (count > 0 ? count * 2 * radius + (count - 1) * spacing : 0) + 1);
		int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}
}
