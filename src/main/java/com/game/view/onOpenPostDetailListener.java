/*
 * Single-method callback that hands its implementer a string named tid.
 */
package com.game.view;

public interface onOpenPostDetailListener {
	public void onOpenPost(String tid);
}
