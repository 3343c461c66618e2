/*
 * Clickable span that stands in for a URLSpan, so linked text reacts to taps without opening a
 * URL.
 */
package com.game.view;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextURLSpan extends ClickableSpan {

	private Activity context;

	public TextURLSpan(Activity context) {
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
	}

}
