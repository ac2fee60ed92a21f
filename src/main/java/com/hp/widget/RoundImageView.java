package com.hp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture has rounded corners; the radius is in pixels (10 by default) and is
 * changed with setRectAdius. The picture is first drawn as usual (scale type and padding apply)
 * into an off-screen bitmap, which is then painted through a rounded rectangle.
 */
public class RoundImageView extends ImageView {

	private float mRadius = 10f;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private Bitmap mBuffer;
	private Canvas mBufferCanvas;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置圆角半径（像素）
	 */
	public void setRectAdius(float radius) {
		this.mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width <= 0 || height <= 0 || mRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		if (mBuffer == null || mBuffer.getWidth() != width || mBuffer.getHeight() != height) {
			mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBufferCanvas = new Canvas(mBuffer);
			mPaint.setShader(new BitmapShader(mBuffer, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}
		mBuffer.eraseColor(Color.TRANSPARENT);
		super.onDraw(mBufferCanvas);
		mRect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(),
				height - getPaddingBottom());
		canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mBuffer = null;
		mBufferCanvas = null;
		mPaint.setShader(null);
	}
}
