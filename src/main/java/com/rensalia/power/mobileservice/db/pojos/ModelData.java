/*
 * One server endpoint per model type. modelType is the primary key, so DBUtil.saveModelData
 * replaces the existing row for that type.
 */
package com.rensalia.power.mobileservice.db.pojos;

import com.j256.ormlite.field.DatabaseField;

/** 服务器模型：modelType 100 数据上报服务器，105 评分服务器；UDP 端口范围 [startPort, stopPort] */
public class ModelData {
	public static final int TYPE_REPORT = 100;
	public static final int TYPE_SCORE = 105;
	@DatabaseField(id = true)
	private int modelType;
	@DatabaseField
	private String ip;
	@DatabaseField
	private int startPort;
	@DatabaseField
	private int stopPort;

	/**
	 * OrmLite needs this no-argument constructor to build instances when reading rows.
	 */
	public ModelData() {
	}

	public ModelData(int modelType, String ip, int startPort, int stopPort) {
		this.modelType = modelType;
		this.ip = ip;
		this.startPort = startPort;
		this.stopPort = stopPort;
	}

	public int getModelType() { return modelType; }
	public String getIp() { return ip; }
	public int getStartPort() { return startPort; }
	public int getStopPort() { return stopPort; }
}
