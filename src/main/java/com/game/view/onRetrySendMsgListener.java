/*
 * Single-method callback that hands its implementer an int list position.
 */
package com.game.view;

public interface onRetrySendMsgListener {
	public void onRetry(int position);
}
