/*
 * ORMLite row of the fault_county table. citid holds the cityid of the FCityUnit it belongs to.
 * FaultCityDataHelper creates this table and hands out its DAO.
 */
package com.brinetor.mobile.broadband.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 报障区县 (county of the fault address tables); citid is the id of its city.
 */
@DatabaseTable(tableName = "fault_county")
public class FCountyUnit {
	@DatabaseField
	public int countyid;
	@DatabaseField
	public String countyname;
	@DatabaseField
	public int citid;

	public FCountyUnit() {
	}

	public String getCountyname() {
		return countyname;
	}

	public void setCountyname(String countyname) {
		this.countyname = countyname;
	}

	public void setCountyid(int countyid) {
		this.countyid = countyid;
	}

	public void setCitid(int citid) {
		this.citid = citid;
	}
}
