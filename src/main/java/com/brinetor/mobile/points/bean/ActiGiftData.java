package com.brinetor.mobile.points.bean;

/**
 * One gift of an activity: id, img URL, name, points (wobei price), countdown (seconds until exchange opens,
 * 0 = exchangeable now), stime (exchange start time).
 */
public class ActiGiftData {
	public String id;
	public String img;
	public String name;
	public int points;
	public long countdown;
	public String stime;
}
