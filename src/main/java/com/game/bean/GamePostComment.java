/*
 * Holds a result and a list of comments. Each comment carries a nickname, an avatar, an updated
 * time, text and a To record holding one more nickname.
 */
package com.game.bean;

import java.util.ArrayList;

public class GamePostComment {
	private String result;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }

	@Override
	public String toString() {
		// Prints 0 for the size when data is null.
		return "GamePostComment[result=" + result + ", data=" + (data == null ? 0 : data.size()) + "]";
	}

	public static class Data {
		private String nickname;
		private String avatar;
		private long updated;
		private String comment;
		private To to;

		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public long getUpdated() { return updated; }
		public String getComment() { return comment; }
		public To getTo() { return to; }

		public static class To {
			private String nickname;

			public String getNickname() { return nickname; }
		}
	}
}
