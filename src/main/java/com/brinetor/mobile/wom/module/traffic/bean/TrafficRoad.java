/*
 * Groups the cameras found on one named road; cameralist starts empty, so parsers can append to it
 * without a null check.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 路的数据
 *
 */
public class TrafficRoad implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String road;
	public List<TrafficCamera> cameralist = new ArrayList<TrafficCamera>();
	
}
