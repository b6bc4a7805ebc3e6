package com.brinetor.mobile.points.bean;

/**
 * One wobei record: type 2 = income, other = expenditure; count is text (e.g. "+20").
 */
public class PointData {
	public int type;
	public String content;
	public String time;
	public String count;
}
