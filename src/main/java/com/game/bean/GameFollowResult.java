/*
 * Holds the outcome of a follow call: a result string and an int relation code, both read-only.
 */
package com.game.bean;

public class GameFollowResult {
	private String result;
	private int relation;

	public String getResult() { return result; }
	public int getRelation() { return relation; }

	@Override
	public String toString() {
		return "GameFollowResult[result=" + result + ", relation=" + relation + "]";
	}
}
