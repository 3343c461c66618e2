/*
 * Single-method callback that hands its implementer a string named uid.
 */
package com.game.view;

public interface onOpenMsgDetailListener {
	public void onOpenDetailMsg(String uid);
}
