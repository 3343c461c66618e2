package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** A plain stand-in for the cocos2d-x engine's GL view, which can't be had here: it draws nothing. */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
