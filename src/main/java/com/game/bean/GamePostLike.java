/*
 * Holds a result and a list of nickname-and-avatar entries. The printed form gives the list size,
 * or 0 when the list is null.
 */
package com.game.bean;

import java.util.ArrayList;

public class GamePostLike {
	private String result;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }

	@Override
	public String toString() {
		return "GamePostLike[result=" + result + ", data=" + (data == null ? 0 : data.size()) + "]";
	}

	public static class Data {
		private String nickname;
		private String avatar;

		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
	}
}
