/*
 * Holds a result string and a single message count.
 */
package com.game.bean;

public class GameMsgCount {
	private String result;
	private int count;

	public String getResult() { return result; }
	public int getCount() { return count; }
}
