/*
 * Draws a centred row of anti-aliased dots, one per count the attached ViewFlow reports. The dot
 * for the current position is opaque white and the rest are translucent white. ViewFlow binds
 * itself through setViewFlow and calls onSwitched on every selection, and each call redraws.
 */
package com.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot per ViewFlow side-buffer view; the current one is filled. */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private ViewFlow mViewFlow;
	private int mCurrent;
	private float mRadius;
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintActive.setColor(0xFFFFFFFF);
		mPaintInactive.setColor(0x44FFFFFF);
	}

	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	public void onSwitched(View view, int position) {
		mCurrent = position;
		invalidate();
	}

	private int getCount() {
		return mViewFlow != null ? mViewFlow.getViewsCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes a slot three radii wide, a diameter plus one radius of gap. For example,
		// 5 dots at density 2 give 5 * 3 * 8 = 120 px plus padding.
		int w = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 3 * mRadius);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float left = (getWidth() - count * 3 * mRadius) / 2 + 1.5f * mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// The modulo keeps the filled dot in range when positions run past the dot count. A
			// count of zero never enters the loop, so it never divides.
			canvas.drawCircle(left + i * 3 * mRadius, y, mRadius, i == mCurrent % count ? mPaintActive : mPaintInactive);
		}
	}
}
