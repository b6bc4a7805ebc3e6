package com.brinetor.mobile.points.bean;

/**
 * One wobei activity: id, addr (image URL), name, state (10 upcoming, 11 running, 12 ended), startTime, note.
 */
public class ActiData {
	public String id;
	public String addr;
	public String name;
	public int state;
	public String startTime;
	public String note;
}
