/*
 * ORMLite row of the fault_city table, holding cityid, cityname and proid. FaultCityDataHelper
 * creates and clears the table and looks a row up by its cityid column.
 */
package com.brinetor.mobile.broadband.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 报障地市 (city of the fault address tables).
 */
@DatabaseTable(tableName = "fault_city")
public class FCityUnit {
	@DatabaseField
	public int cityid;
	@DatabaseField
	public String cityname;
	@DatabaseField
	public int proid;

	public FCityUnit() {
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public void setProid(int proid) {
		this.proid = proid;
	}
}
