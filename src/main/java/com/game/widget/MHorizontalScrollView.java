/*
 * A horizontal scroll view whose touch handling can be switched off: with the flag false both
 * handlers return false, so drags neither scroll it nor get taken from its children.
 */
package com.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Static, so one setting applies to every instance at once.
	 */
	private static boolean isCanScroll = true;

	public MHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isCanScroll) {  
			return super.onTouchEvent(ev);  
		}  
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isCanScroll) {  
			return super.onInterceptTouchEvent(ev);  
		}  
		return false;
	}
	
	public static void setScrollAuthority(boolean isCanScroll) {  
		MHorizontalScrollView.isCanScroll = isCanScroll;  
	}
}
