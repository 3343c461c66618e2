/*
 * Holds one message: id, sender, direction code, text, time and a fail flag.
 */
package com.game.bean;

public class GameMsgData {
	private String id;
	private String sender;
	private int direction;
	private String msg;
	private long time;
	private boolean fail;

	/**
	 * Leaves every field at its default of null, 0 or false.
	 */
	public GameMsgData() {
	}

	public GameMsgData(String id, String sender, int direction, String msg, long time, boolean fail) {
		this.id = id;
		this.sender = sender;
		this.direction = direction;
		this.msg = msg;
		this.time = time;
		this.fail = fail;
	}

	public String getId() { return id; }
	public String getSender() { return sender; }
	public int getDirection() { return direction; }
	public String getMsg() { return msg; }
	public long getTime() { return time; }
	public boolean isFail() { return fail; }
	/**
	 * fail is the only field that can change after construction.
	 */
	public void setFail(boolean fail) { this.fail = fail; }
}
