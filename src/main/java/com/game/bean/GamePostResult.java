/*
 * Holds only the result string of a post call.
 */
package com.game.bean;

public class GamePostResult {
	private String result;

	public String getResult() { return result; }
}
