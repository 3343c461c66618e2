/*
 * Single-method callback with no arguments, invoked to signal its implementer.
 */
package com.game.view;

public interface onOpenMsgListener {
	public void onOpenMsg();
}
