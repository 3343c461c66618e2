/*
 * A tab widget that stacks its tabs in a vertical column instead of a row.
 */
package com.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * 垂直展示tabwidget
 *
 */
public class UIVerticalTabWidget extends TabWidget {

	public UIVerticalTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	@Override
	public void addView(View child) {
		// Each added tab gets fresh wrap-content params, replacing any it had, so its size follows
		// its content.
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		child.setLayoutParams(lp);
		super.addView(child);
	}
}
