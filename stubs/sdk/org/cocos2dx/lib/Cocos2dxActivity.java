package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/** A plain stand-in for the cocos2d-x engine's activity, which can't be had here: it shows onCreateView()'s view. */
public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
