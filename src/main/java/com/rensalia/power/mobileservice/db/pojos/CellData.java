/*
 * One cell seen at a heartbeat. Several rows share the same id, and cellKey is the generated
 * primary key that keeps them distinct.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 心跳时的小区信息；id 为所属心跳(HeartData)的 id，isMain 1 主小区 0 邻区 */
public class CellData {
	@DatabaseField(generatedId = true)
	private Integer cellKey;
	/**
	 * Indexed so the rows of one heartbeat can be selected without scanning the whole table.
	 */
	@DatabaseField(index = true)
	private int id;
	@DatabaseField
	private int isMain;
	@DatabaseField
	private int lac;
	@DatabaseField
	private int cid;
	@DatabaseField
	private int psc;
	@DatabaseField
	private int rssi;
	@DatabaseField
	private int networkType;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getIsMain() { return isMain; }
	public void setIsMain(int v) { isMain = v; }
	public int getLac() { return lac; }
	public void setLac(int v) { lac = v; }
	public int getCid() { return cid; }
	public void setCid(int v) { cid = v; }
	public int getPsc() { return psc; }
	public void setPsc(int v) { psc = v; }
	public int getRssi() { return rssi; }
	public void setRssi(int v) { rssi = v; }
	public int getNetworkType() { return networkType; }
	public void setNetworkType(int v) { networkType = v; }
}
