/*
 * Holds a result string and a user count.
 */
package com.game.bean;

public class GamerCount {
	private String result;
	private int userCount;

	public String getResult() { return result; }
	public int getUserCount() { return userCount; }
}
