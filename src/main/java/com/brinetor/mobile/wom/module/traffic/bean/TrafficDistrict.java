/*
 * Holds one area name with its integer grade, as parsed from the area list response.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import java.io.Serializable;

/**
 * 区域的数据
 *
 */
public class TrafficDistrict implements Serializable {
	public String area;
	public int grade;
}
