package com.brinetor.mobile.points.bean;

/**
 * One gift of the user: fn (gift id), imgUrl, name, state (1 unused, 3 exchanged, other used),
 * time "yyyy-MM-dd HH:mm:ss".
 */
public class GiftData {
	public String fn;
	public String imgUrl;
	public String name;
	public int state;
	public String time;
}
