/*
 * Holds a result, a list of Ads and a list of Content entries. Each Ads entry has a tid, an image,
 * and comment and like counts. Each Content entry has a tid, a title and text, and
 * GameRecommendAdapter displays these.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameRecommend {
	private String result;
	private ArrayList<Ads> ads;
	private ArrayList<Content> contents;

	public String getResult() { return result; }
	public ArrayList<Ads> getAds() { return ads; }
	public ArrayList<Content> getContents() { return contents; }

	public static class Ads {
		private String tid;
		private String img;
		private int commentCount;
		private int likeCount;

		public String getTid() { return tid; }
		public String getImg() { return img; }
		public int getCommentCount() { return commentCount; }
		public int getLikeCount() { return likeCount; }
	}

	public static class Content {
		private String tid;
		private String title;
		private String content;

		public String getTid() { return tid; }
		public String getTitle() { return title; }
		public String getContent() { return content; }
	}
}
