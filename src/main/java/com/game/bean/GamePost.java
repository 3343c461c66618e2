/*
 * Holds one post as nested in GameComment.Data: tid, nickname, avatar, content, img, and like and
 * comment counts.
 */
package com.game.bean;

public class GamePost {
	private String tid;
	private String nickname;
	private String avatar;
	private String content;
	private String img;
	private int likeCount;
	private int commentCount;

	public String getTid() { return tid; }
	public String getNickname() { return nickname; }
	public String getAvatar() { return avatar; }
	public String getContent() { return content; }
	public String getImg() { return img; }
	public int getLikeCount() { return likeCount; }
	/**
	 * Only the two counts have setters; every other field stays as it was filled.
	 */
	public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
	public int getCommentCount() { return commentCount; }
	public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
}
