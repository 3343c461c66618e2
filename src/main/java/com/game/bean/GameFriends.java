/*
 * Holds a result and two lists, data and recommend, whose entries each carry an id, a nickname and
 * an avatar.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameFriends {
	private String result;
	private ArrayList<Data> data;
	private ArrayList<Data> recommend;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }
	public ArrayList<Data> getRecommend() { return recommend; }

	@Override
	public String toString() {
		// Either list may be null, so 0 is printed for it instead of calling size.
		return "GameFriends[result=" + result + ", data=" + (data == null ? 0 : data.size())
				+ ", recommend=" + (recommend == null ? 0 : recommend.size()) + "]";
	}

	public static class Data {
		private String id;
		private String nickname;
		private String avatar;

		public String getId() { return id; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
	}
}
