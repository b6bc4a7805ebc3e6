/*
 * ORMLite row for the key-value cache: a generated id, a unique non-null key column and a
 * long-string value column.
 */
package com.brinetor.mobile.wom.db.pojos;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 键值缓存的一行。
 */
@DatabaseTable(tableName = "data_map")
public class DataMap {
	/**
	 * Column name used by DataMapUtils for queryForEq lookups by key.
	 */
	public static final String KEY = "dataKey";

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = KEY, unique = true, canBeNull = false)
	private String key;
	/**
	 * LONG_STRING stores the value as long text, so large cached payloads are not held to
	 * ORMLite's default string width.
	 */
	@DatabaseField(columnName = "dataValue", dataType = DataType.LONG_STRING)
	private String value;

	public DataMap() {
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
