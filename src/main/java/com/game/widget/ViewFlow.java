/*
 * Holds a single child, the adapter view for the current position, and replaces it on every
 * selection. Each switch is reported to an optional indicator and an optional listener. An
 * auto-flow Runnable on a main-looper Handler advances one position per time span, wraps at the
 * adapter count, and reposts itself until stopped.
 */
package com.game.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one adapter view at a time, the selected one; the auto-flow timer moves to the next
 * position every time span.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int mCurrent;
	private int mSideBuffer;
	private long mTimeSpan;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mViewSwitchListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mAutoFlow = new Runnable() {
		public void run() {
			// Wraps after the last item, so count 4 goes from 3 to 0. This needs a non-empty
			// adapter, because the count is the divisor.
			setSelection((mCurrent + 1) % mAdapter.getCount());
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Clearing first means setSelection(0) has no old view to convert, so the new adapter
		// never recycles a view from the previous adapter.
		removeAllViewsInLayout();
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public void setSelection(int position) {
		mCurrent = position;
		// The current child is passed as convertView, so the adapter can rebind it instead of
		// inflating a new one.
		View view = mAdapter.getView(position, getSelectedView(), this);
		removeAllViewsInLayout();
		addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		requestLayout();
		invalidate();
		if (mIndicator != null)
			mIndicator.onSwitched(view, position);
		if (mViewSwitchListener != null)
			mViewSwitchListener.onSwitched(view, position);
	}

	/** The side buffer is also the number of indicator dots. */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		// Removing first keeps at most one pending tick, so repeated starts do not make the flow
		// run faster.
		mHandler.removeCallbacks(mAutoFlow);
		mHandler.postDelayed(mAutoFlow, mTimeSpan);
	}

	public void stopAutoFlowTimer() {
		mHandler.removeCallbacks(mAutoFlow);
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View child = getSelectedView();
		if (child != null) {
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			// Width is always forced to exactly the parent's size. Height follows the child unless
			// the parent fixed it.
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
				height = child.getMeasuredHeight();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getSelectedView();
		if (child != null)
			child.layout(0, 0, r - l, b - t);
	}
}
