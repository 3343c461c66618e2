/*
 * Holds a result, a total and a list of entries. Each entry carries an id, a nickname, an avatar,
 * message text, a time and a direction code.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameMsgs {
	private String result;
	private int total;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public int getTotal() { return total; }
	public ArrayList<Data> getData() { return data; }

	@Override
	public String toString() {
		// The entry list is left out of the printed form.
		return "GameMsgs[result=" + result + ", total=" + total + "]";
	}

	public static class Data {
		private String id;
		private String nickname;
		private String avatar;
		private String msg;
		private long time;
		private int direction;

		public String getId() { return id; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public String getMsg() { return msg; }
		public long getTime() { return time; }
		public int getDirection() { return direction; }
	}
}
