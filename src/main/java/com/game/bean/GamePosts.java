/*
 * Holds one page of posts: result, total, page count and Data entries. Each Data carries its own
 * result field and can nest a further Data in post, so one entry can hold a second full entry.
 * GameFavs and GameLikes reuse this Data type.
 */
package com.game.bean;

import java.util.ArrayList;

public class GamePosts {
	private String result;
	private int total;
	private int pageCount;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public int getTotal() { return total; }
	public int getPageCount() { return pageCount; }
	public ArrayList<Data> getData() { return data; }

	public static class Data {
		private String result;
		private String tid;
		private String uid;
		private String nickname;
		private String avatar;
		private String content;
		private String img;
		private String simg;
		private long updated;
		private int likeCount;
		private int commentCount;
		private int repostCount;
		/**
		 * Has the same type as its holder, so nesting goes as deep as the data does; a reader has
		 * to check for null at each level.
		 */
		private Data post;

		public String getResult() { return result; }
		public String getTid() { return tid; }
		public String getUid() { return uid; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public String getContent() { return content; }
		public String getImg() { return img; }
		public String getSimg() { return simg; }
		public long getUpdated() { return updated; }
		public int getLikeCount() { return likeCount; }
		/**
		 * likeCount and commentCount are the only fields with setters.
		 */
		public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
		public int getCommentCount() { return commentCount; }
		public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
		public int getRepostCount() { return repostCount; }
		public Data getPost() { return post; }
	}
}
