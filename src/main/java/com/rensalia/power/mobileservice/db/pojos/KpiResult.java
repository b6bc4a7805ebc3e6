/*
 * Holds one KPI sample: signal, cell, throughput and location readings linked to a result by
 * resultId. toJsonObject exports these readings by reflection. Fields tagged Result.NoValue are
 * skipped, and readings that were never set keep the -9999 sentinel.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

@DatabaseTable
public class KpiResult implements Serializable {
	
	@Result.NoValue
	private static final long serialVersionUID = 990888650955082114L;
	
	/**
	 * NoValue keeps the row key, the link key, serialVersionUID and the static DEFAULT_VALUE out
	 * of the JSON, because getDeclaredFields also returns static fields.
	 */
	@DatabaseField(generatedId = true)
	@Result.NoValue
	public int id;
	
	@DatabaseField
	@Result.NoValue
	public int resultId;
	
	@DatabaseField
	public long mbtm;
	
	@DatabaseField
	public int ns;
	
	/**
	 * The int sentinel widens on assignment, so an unset double reading exports as -9999.0.
	 */
	@DatabaseField
	public double fdns = DEFAULT_VALUE;
	
	
	@DatabaseField
	public double fups = DEFAULT_VALUE;
	
	// 平均网页下载速率对应的是KPI的Http-d
	@DatabaseField
	public double hd = DEFAULT_VALUE;
	
	@DatabaseField
	public double hu = DEFAULT_VALUE;
	
	@DatabaseField
	public int pd = DEFAULT_VALUE;
	
	@DatabaseField
	public int rxp = DEFAULT_VALUE;
	
	// 当前小区主扰码
	@DatabaseField
	public int psc = DEFAULT_VALUE;
	
	@DatabaseField
	public int rssi = DEFAULT_VALUE;
	
	@DatabaseField
	public int rsrp = DEFAULT_VALUE;
	
	@DatabaseField
	public int rsrq = DEFAULT_VALUE;
	
	@DatabaseField
	public int sinr = DEFAULT_VALUE;
	
	// 物理小区标识
	@DatabaseField
	public int pci = DEFAULT_VALUE;
	
	@DatabaseField
	public int cqi = DEFAULT_VALUE;
	
	@DatabaseField
	public int datp;
	
	@DatabaseField
	public int rxl = DEFAULT_VALUE;
	
	@DatabaseField
	public int rsp = DEFAULT_VALUE;
	
	@DatabaseField
	public int arf = DEFAULT_VALUE;
	
	@DatabaseField
	public int snr = DEFAULT_VALUE;
	
	@DatabaseField
	public int cdma = DEFAULT_VALUE;
	
	// 小区标识
	@DatabaseField
	public int ci = DEFAULT_VALUE;
	
	@DatabaseField
	public float lng = DEFAULT_VALUE;
	
	@DatabaseField
	public float lat = DEFAULT_VALUE;
	
	/**
	 * Never gets the sentinel; if it stays null, org.json's put removes the key, so wfna is left
	 * out of the JSON.
	 */
	@DatabaseField
	public String wfna;
	
	@DatabaseField
	public int wfst;
	
	@DatabaseField
	public int cid;
	
	@DatabaseField
	public int lac;
	
	@DatabaseField
	public int ntst;
	
	/**
	 * 默认值
	 */
	@Result.NoValue
	public static final int DEFAULT_VALUE = -9999;
	
	/**
	 * Each non-NoValue field goes in under its Java name, e.g. an unset rsrp gives "rsrp": -9999.
	 * If any exception is thrown, the loop stops and the fields added so far are returned. The
	 * skip only works because the annotation is visible at runtime.
	 */
	public JSONObject toJsonObject() {
		
		Field[] fileds = getClass().getDeclaredFields();
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < fileds.length; i++) {
				Field f = fileds[i];
				// fields marked NoValue are not exported
				if(f.getAnnotation(Result.NoValue.class) != null) {
					continue;
				}
				json.put(f.getName(), f.get(this));
			}
		} catch (Exception e) {
		}
		return json;
	}
}
