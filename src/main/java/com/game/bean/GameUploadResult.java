/*
 * Holds only the result string of an upload call.
 */
package com.game.bean;

public class GameUploadResult {
	private String result;

	public String getResult() { return result; }
}
