/*
 * Holds a result, a total and a list of entries that each carry only an simg string.
 */
package com.game.bean;

import java.util.ArrayList;

public class GamePhotoResult {
	private String result;
	private int total;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public int getTotal() { return total; }
	public ArrayList<Data> getData() { return data; }

	public static class Data {
		private String simg;

		public String getSimg() { return simg; }
	}
}
