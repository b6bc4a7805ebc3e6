/*
 * Carries one feedback report: the user's texts, a fault type, a time, device details and many
 * test and radio measurements, each tagged with a JSONField name. Numeric measurements start at
 * DEFAULT_VALUE, -9999, so an unmeasured value is still sent as that number. toJson walks this
 * class's declared fields by reflection and writes each annotated one under its annotation name,
 * and toUrlParams wraps that JSON string in one request parameter.
 */
package com.brinetor.mobile.ep.bean;

import android.os.Build;

import com.brinetor.mobile.wom.annotation.JSONField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackInfo implements Serializable {

	private static final long serialVersionUID = 2627370440601457921L;

	/**
	 * Being an instance field without JSONField, it is skipped by toJson and so never sent itself.
	 */
	public final int DEFAULT_VALUE = -9999;

	/**
	 * 用户险情
	 */
	@JSONField(name = "cpto")
	public String faultContent;

	/**
	 * 设备国际识别码
	 */
	@JSONField(name = "imei")
	public String imei;

	/**
	 * 用户所在地位
	 */
	@JSONField(name = "uadd")
	public String userAddress;

	/**
	 * 测试软件测试的地址
	 */
	@JSONField(name = "tadd")
	public String phoneAddress;

	/**
	 * 反馈时间
	 */
	@JSONField(name = "ti")
	public long time;

	/**
	 * 手机机型型号
	 */
	@JSONField(name = "tm")
	public String model;

	/**
	 * 设备类型
	 */
	@JSONField(name = "tt")
	public String deviceType = "2";

	/**
	 * 反馈类型
	 */
	@JSONField(name = "cptt")
	public int faultType = 6;

	/**
	 * 当前 GPS经度
	 */
	@JSONField(name = "lng")
	public double lng = DEFAULT_VALUE;

	/**
	 * 当前 GPS纬度
	 */
	@JSONField(name = "lat")
	public double lat = DEFAULT_VALUE;

	/**
	 * 字段含义：FTP上传速率平均值（Kbps）
	 */
	@JSONField(name = "fuav")
	public double ftpAvgUpLength = DEFAULT_VALUE;

	/**
	 * fuma|数字|字段含义：FTP上传速率最大值（Kbps）
	 */
	@JSONField(name = "fuma")
	public double ftpMaxUpLength = DEFAULT_VALUE;

	/**
	 * 字段含义：FTP上传速率最小值（Kbps）
	 */
	@JSONField(name = "fumi")
	public double ftpMinUpLength = DEFAULT_VALUE;

	/**
	 * 字段含义：FTP下载速率平均值（Kbps）
	 */
	@JSONField(name = "fdav")
	public double ftpAvgDownLength = DEFAULT_VALUE;

	/**
	 * 字段含义：FTP下载速率最大值（Kbps）
	 */
	@JSONField(name = "fdma")
	public double ftpMaxDownLength = DEFAULT_VALUE;

	/**
	 * 字段含义：FTP下载速率最小值（Kbps）
	 */
	@JSONField(name = "fdmi")
	public double ftpMinDownLength = DEFAULT_VALUE;

	/**
	 * 丢包率
	 */
	@JSONField(name = "pl")
	public double pingLossRate = DEFAULT_VALUE;

	/**
	 * 最大时延
	 */
	@JSONField(name = "pma")
	public int pingMaxDelay = DEFAULT_VALUE;

	/**
	 * 最小时延
	 */
	@JSONField(name = "pmi")
	public int pingMinDelay = DEFAULT_VALUE;

	/**
	 * 平均时延
	 */
	@JSONField(name = "pav")
	public int pingAvgDelay = DEFAULT_VALUE;

	/**
	 * http测试平均最大时延
	 */
	@JSONField(name = "hmac")
	public int httpMaxTime = DEFAULT_VALUE;

	/**
	 * http测试平均最小时延
	 */
	@JSONField(name = "hmic")
	public int httpMinTime = DEFAULT_VALUE;

	/**
	 * http测试平均时延
	 */
	@JSONField(name = "havc")
	public int httpAvgTime = DEFAULT_VALUE;

	/**
	 * http测试成功率
	 */
	@JSONField(name = "hsu")
	public double httpTimeRate = DEFAULT_VALUE;

	/**
	 * http上传速率最大值
	 */
	@JSONField(name = "hmad")
	public double httpMaxLength = DEFAULT_VALUE;

	/**
	 * HTTP上传速率最小值
	 */
	@JSONField(name = "hmid")
	public double httpMinLength = DEFAULT_VALUE;

	/**
	 * 上传平均速率
	 */
	@JSONField(name = "havd")
	public double httpAvgLength = DEFAULT_VALUE;

	/**
	 * HTTP成功率
	 */
	@JSONField(name = "hsd")
	public double httpLnethRate = DEFAULT_VALUE;

	/**
	 * 字段含义：GSM/LTE位置区编号
	 */
	@JSONField(name = "lac")
	public int lac = DEFAULT_VALUE;

	/**
	 * 字段含义：小区ID
	 */
	@JSONField(name = "cid")
	public int cid = DEFAULT_VALUE;

	/**
	 * 字段含义：信号强度(dbm)
	 */
	@JSONField(name = "rscp")
	public int rscp = DEFAULT_VALUE;

	/**
	 * 字段含义：TD-SCDMA主扰码标识
	 */
	@JSONField(name = "psc")
	public int psc = DEFAULT_VALUE;

	/**
	 * 字段含义：WCDMA信号强度
	 */
	@JSONField(name = "ecno")
	public int ecno = DEFAULT_VALUE;

	/**
	 * 手机号码
	 */
	@JSONField(name = "msisdn")
	public String phoneNumber;

	/**
	 * Field initializers have already run by the time this body starts, so the assignments repeat
	 * those values; the one new value is model, taken from Build.MODEL. An instance restored
	 * through Serializable, as in the feedback screen, does not run this constructor and keeps the
	 * streamed fields instead.
	 */
	public FeedbackInfo() {
		deviceType = "2";
		model = Build.MODEL;
		faultType = 6;
		lng = DEFAULT_VALUE;
		lat = DEFAULT_VALUE;
		ftpAvgUpLength = DEFAULT_VALUE;
		ftpMaxUpLength = DEFAULT_VALUE;
		ftpMinUpLength = DEFAULT_VALUE;
		ftpAvgDownLength = DEFAULT_VALUE;
		ftpMaxDownLength = DEFAULT_VALUE;
		ftpMinDownLength = DEFAULT_VALUE;
		pingLossRate = DEFAULT_VALUE;
		pingMaxDelay = DEFAULT_VALUE;
		pingMinDelay = DEFAULT_VALUE;
		pingAvgDelay = DEFAULT_VALUE;
		httpMaxTime = DEFAULT_VALUE;
		httpMinTime = DEFAULT_VALUE;
		httpAvgTime = DEFAULT_VALUE;
		httpTimeRate = DEFAULT_VALUE;
		httpMaxLength = DEFAULT_VALUE;
		httpMinLength = DEFAULT_VALUE;
		httpAvgLength = DEFAULT_VALUE;
		httpLnethRate = DEFAULT_VALUE;
		lac = DEFAULT_VALUE;
		cid = DEFAULT_VALUE;
		rscp = DEFAULT_VALUE;
		psc = DEFAULT_VALUE;
		ecno = DEFAULT_VALUE;
	}

	/**
	 * 将带有 JSONField 注解的字段按注解名写入 JSON
	 */
	public JSONObject toJson() {
		JSONObject mJsonObject = new JSONObject();
		// getDeclaredFields returns only fields declared here, not inherited ones, in no
		// guaranteed order; the annotated fields are public, so field.get works without
		// setAccessible.
		Field[] mFields = getClass().getDeclaredFields();

		try {
			JSONField mJsonField;
			for (Field field : mFields) {
				if ((mJsonField = field.getAnnotation(JSONField.class)) != null) {
					// With org.json, putting a null value removes the key, so unset strings such
					// as imei or phoneNumber are left out rather than sent as null. Any exception
					// here, such as a non-finite double, ends the loop and the catch returns the
					// fields written so far.
					mJsonObject.put(mJsonField.name(), field.get(this));
				}
			}
			
		} catch (Exception e) {
			
		}

		return mJsonObject;
	}

	public Map<String, String> toUrlParams() {
		Map<String, String> mMap = new HashMap<>();
		// The whole report travels as one parameter, jsonData, holding the JSON text; the feedback
		// screen passes this map to HttpTools.addRequest.
		mMap.put("jsonData", toJson().toString());
		return mMap;
	}
}
