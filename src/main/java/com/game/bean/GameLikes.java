/*
 * Same shape as GameFavs: a result, a total and a list of GamePosts.Data entries, read through
 * getters only.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameLikes {
	private String result;
	private int total;
	private ArrayList<GamePosts.Data> data;

	public String getResult() { return result; }
	public int getTotal() { return total; }
	public ArrayList<GamePosts.Data> getData() { return data; }

	@Override
	public String toString() {
		return "GameLikes[result=" + result + ", total=" + total + "]";
	}
}
