/*
 * Callback receiving an activity result's request code, result code and Intent.
 */
package com.game.view;

import android.content.Intent;

public interface onActivityResultListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
