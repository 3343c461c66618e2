/*
 * Single-method callback that hands its implementer a string named uid.
 */
package com.game.view;

public interface onOpenLikeListener {
	public void onOpenLike(String uid);
}
