/*
 * Serializable holder for one processing step shown as a child row by TreatmentDetailsAdapter; it
 * has only getters and setters.
 */
package com.brinetor.mobile.broadband.treatprot;

import java.io.Serializable;

/**
 * One processing step of an order: content, time and the order's cn.
 */
public class Treatdetailbean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String con;
	private String dt;
	private String cn;

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}
}
