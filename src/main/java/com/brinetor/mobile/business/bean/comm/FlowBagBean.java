/*
 * Holds one package entry as plain fields set and read through accessors, with no checks or
 * conversion. pb and pp are ints, while tp holds its code as a string such as "0" or "2".
 */
package com.brinetor.mobile.business.bean.comm;

/**
 * One entry of the "vas" package list: pd product code, pn name, pm description, pb state (1 orderable,
 * 2 ordered and unsubscribable, 3 ordered), pp price, pc SMS order text, tp type ("0" one of a mutually
 * exclusive group, "2" may be ordered again).
 */
public class FlowBagBean {
	private String pd;
	private String pn;
	private String pm;
	/**
	 * The state codes 1, 2 and 3 from the class comment are stored here as a number.
	 */
	private int pb;
	private int pp;
	private String pc;
	private String tp;

	public String getPd() {
		return pd;
	}

	public void setPd(String pd) {
		this.pd = pd;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public int getPb() {
		return pb;
	}

	public void setPb(int pb) {
		this.pb = pb;
	}

	public void setPp(int pp) {
		this.pp = pp;
	}

	public String getPc() {
		return pc;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}
}
