/*
 * Holds one camera as a serializable record mapped with ORMLite, where id is generated by the
 * database; the JSON parsers here fill only cid, area, road, chnl and cn.
 */
package com.brinetor.mobile.wom.module.traffic.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 摄像头的数据
 *
 */
public class TrafficCamera implements Serializable {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String cid;	// camera id
	@DatabaseField
	public String area;
	@DatabaseField
	public String road;
	@DatabaseField
	public String chnl;
	@DatabaseField
	public String cn;
	@DatabaseField
	public boolean lpn;
	@DatabaseField
	public long createTime;
}
