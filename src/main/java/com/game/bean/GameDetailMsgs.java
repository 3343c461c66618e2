/*
 * Holds one page of a message thread: result, page count, two Info records and the GameMsgData
 * entries.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameDetailMsgs {
	private String result;
	private int pageCount;
	/**
	 * userInfo and contactInfo share the Info type, which holds only a nickname and an avatar.
	 */
	private Info userInfo;
	private Info contactInfo;
	private ArrayList<GameMsgData> data;

	public String getResult() { return result; }
	public int getPageCount() { return pageCount; }
	public Info getUserInfo() { return userInfo; }
	public Info getContactInfo() { return contactInfo; }
	public ArrayList<GameMsgData> getData() { return data; }

	@Override
	public String toString() {
		return "GameDetailMsgs[result=" + result + ", pageCount=" + pageCount + "]";
	}

	public static class Info {
		private String nickname;
		private String avatar;

		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
	}
}
