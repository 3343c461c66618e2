/*
 * Single-method callback that hands its implementer a string named uid.
 */
package com.game.view;

public interface onOpenCommentListener {
	public void onOpenComment(String uid);
}
