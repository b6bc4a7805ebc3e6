package com.brinetor.mobile.wom.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 按加入顺序保存的请求参数，值以字符串保存（可为 null）。同名参数后加入的覆盖先前的值。
 */
public class RequestParameters {
	private final ArrayList<String> keys = new ArrayList<String>();
	private final Map<String, String> values = new HashMap<String, String>();

	public RequestParameters() {
	}

	public void add(String key, String value) {
		if (!values.containsKey(key)) {
			keys.add(key);
		}
		values.put(key, value);
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	public void add(String key, long value) {
		add(key, String.valueOf(value));
	}

	public void add(String key, double value) {
		add(key, String.valueOf(value));
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public ArrayList<String> getKeys() {
		return new ArrayList<String>(keys);
	}
}
