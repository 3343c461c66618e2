/*
 * Holds one user's profile: result, uid, sid, nickname, avatar, four counts and a relation code.
 * Every field except result and relation has a setter, so the loaded object can be patched in
 * place. result and relation keep the values they were filled with.
 */
package com.game.bean;

public class GameUser {
	private String result;
	private String uid;
	/**
	 * Has a setter like uid, so both ids can be replaced on the same object.
	 */
	private String sid;
	private String nickname;
	private String avatar;
	private int favoriteCount;
	private int photoCount;
	private int likeCount;
	private int commentCount;
	private int relation;

	public String getResult() { return result; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getSid() { return sid; }
	public void setSid(String sid) { this.sid = sid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public int getFavoriteCount() { return favoriteCount; }
	public void setFavoriteCount(int favoriteCount) { this.favoriteCount = favoriteCount; }
	public int getPhotoCount() { return photoCount; }
	public void setPhotoCount(int photoCount) { this.photoCount = photoCount; }
	public int getLikeCount() { return likeCount; }
	public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
	public int getCommentCount() { return commentCount; }
	public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
	public int getRelation() { return relation; }
}
