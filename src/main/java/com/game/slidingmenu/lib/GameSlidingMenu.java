/*
 * Shows either the content or the menu by shifting the content's translationX. showMenu and
 * showContent flip mMenuShowing, call place and then fire the matching listener. onLayout calls
 * place again so the shift follows size changes. While the menu shows, touches on the visible
 * strip of content are intercepted, and lifting a finger there returns to the content.
 */
package com.game.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The menu (behind view) lies under the content; showing the menu moves the content aside so that
 * behindOffset pixels of it stay in view, on the left in mode RIGHT (1), on the right in mode
 * LEFT (0). Switching is instant.
 */
public class GameSlidingMenu extends RelativeLayout {
	private View mMenu;
	private View mContent;
	private int mMode;
	private int mTouchModeAbove;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private boolean mMenuShowing;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public GameSlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View v) {
		mMenu = v;
		// Added at index 0 so it is drawn under the content. Call setMenu before the first
		// measure, because onMeasure reads the menu's layout params.
		mMenu.setVisibility(INVISIBLE);
		addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View v) {
		mContent = v;
		// Added last so it lies above the menu; place needs it set before the first layout.
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		// Asks for a new layout so onMeasure recomputes the menu margins and onLayout reapplies
		// the shift.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		// switching is instant, so nothing fades
	}

	/** 0 margin, 1 fullscreen, 2 none: a tap on the content left in view closes the menu unless 2. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setMode(int mode) {
		mMode = mode;
		// Asks for a new layout so the margins and the shift direction follow the new mode.
		requestLayout();
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		mOpenedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mClosedListener = l;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		// Repeated calls do nothing and fire no listener.
		if (mMenuShowing)
			return;
		mMenuShowing = true;
		place();
		if (mOpenedListener != null)
			mOpenedListener.onOpened();
	}

	public void showContent() {
		// Repeated calls do nothing and fire no listener.
		if (!mMenuShowing)
			return;
		mMenuShowing = false;
		place();
		if (mClosedListener != null)
			mClosedListener.onClosed();
	}

	private void place() {
		// Example: width 1080 and offset 200 give a slide of 880. Mode 0 moves the content right
		// to x 880, and any other mode moves it left so that it ends at x 200.
		int slide = mMenuShowing ? getWidth() - mBehindOffset : 0;
		mContent.setTranslationX(mMode == 0 ? slide : -slide);
		// An invisible menu is neither drawn nor given touches.
		mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
		// The margin keeps the menu out of the strip the content still covers. In mode 0 the menu
		// spans from 0 to width minus offset; otherwise it spans from offset to width.
		lp.leftMargin = mMode == 0 ? 0 : mBehindOffset;
		lp.rightMargin = mMode == 0 ? mBehindOffset : 0;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Reapplied after each layout, because the slide depends on getWidth.
		place();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadow != null) {
			// Draws the shadow on the menu side of the visible content's edge. With width 1080,
			// offset 200 and shadow 20, mode 0 spans 860 to 880 and other modes span 200 to 220.
			int left = mMode == 0 ? getWidth() - mBehindOffset - mShadowWidth : mBehindOffset;
			mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}

	private boolean onContent(MotionEvent ev) {
		// Removes the shift so the test uses the content's unshifted bounds. With a shift of 880
		// and content from 0 to 1080, a touch at 900 maps to 20, which is inside, while a touch at
		// 500 maps to -380, which is outside.
		float x = ev.getX() - mContent.getTranslationX();
		return mMenuShowing && mTouchModeAbove != 2 && x >= mContent.getLeft() && x < mContent.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting keeps the content's children from handling touches on the visible strip
		// while the menu shows.
		return onContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean on = onContent(ev);
		// Returning true for the down event makes the rest of the gesture arrive here, and the
		// menu closes only on ACTION_UP.
		if (on && ev.getAction() == MotionEvent.ACTION_UP)
			showContent();
		return on;
	}
}
