package com.brinetor.mobile.broadband.treatprot;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Olsbean implements Serializable {

	private static final long serialVersionUID = 253359765781211647L;
	@DatabaseField
	private String dt;//订单最近一次更新时间
	@DatabaseField
	private String os;//订单状态（0还有工单，1订单结束）
	@DatabaseField
	private String con;//订单更新内容
	@DatabaseField
	private String oi;//订单号
	@DatabaseField
	private String sqltype;
	@DatabaseField
	private String timeLog;
	@DatabaseField
	private String cn;
	/**
	 * @return the sqltype
	 */
	public String getSqltype() {
		return sqltype;
	}
	/**
	 * @param sqltype the sqltype to set
	 */
	public void setSqltype(String sqltype) {
		this.sqltype = sqltype;
	}
	/**
	 * @return the dt
	 */
	public String getDt() {
		return dt;
	}
	/**
	 * @param dt the dt to set
	 */
	public void setDt(String dt) {
		this.dt = dt;
	}
	/**
	 * @return the os
	 */
	public String getOs() {
		return os;
	}
	/**
	 * @param os the os to set
	 */
	public void setOs(String os) {
		this.os = os;
	}
	/**
	 * @return the con
	 */
	public String getCon() {
		return con;
	}
	/**
	 * @param con the con to set
	 */
	public void setCon(String con) {
		this.con = con;
	}
	/**
	 * @return the cn
	 */
	public String getCn() {
		return cn;
	}
	/**
	 * @param cn the cn to set
	 */
	public void setCn(String cn) {
		this.cn = cn;
	}
	/**
	 * @return the oi
	 */
	public String getOi() {
		return oi;
	}
	/**
	 * @param oi the oi to set
	 */
	public void setOi(String oi) {
		this.oi = oi;
	}
	
	/**
	 * @return the timeLog
	 */
	public String getTimeLog() {
		return timeLog;
	}
	/**
	 * @param timeLog the timeLog to set
	 */
	public void setTimeLog(String timeLog) {
		this.timeLog = timeLog;
	}
	@Override
	public String toString(){
		return "dt="+dt+",os="+os+",con="+con+",oi="+oi+",timeLog="+timeLog+"sqltype="+sqltype+"cn="+cn;
	}
	
}
