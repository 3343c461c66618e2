/*
 * Holds a comment list response: result, total, a nickname and an avatar, and entries that each
 * carry comment text, an updated time and a GamePost.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameComment {
	private String result;
	private int total;
	private String nickname;
	private String avatar;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public int getTotal() { return total; }
	public String getNickname() { return nickname; }
	public String getAvatar() { return avatar; }
	public ArrayList<Data> getData() { return data; }

	@Override
	public String toString() {
		// Only result and total are printed; the entry list is left out.
		return "GameComment[result=" + result + ", total=" + total + "]";
	}

	public static class Data {
		private String comment;
		private long updated;
		private GamePost post;

		public String getComment() { return comment; }
		public long getUpdated() { return updated; }
		public GamePost getPost() { return post; }
	}
}
