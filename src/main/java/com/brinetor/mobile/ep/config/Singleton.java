/*
 * Holds the latest speed-test result as one process-wide instance created eagerly. Each field is
 * volatile, so a write on one thread is seen by readers on others, but the four fields are not
 * updated together atomically. starLevel starts at -1 to mean no score yet; the other fields start
 * at 0.
 */
package com.brinetor.mobile.ep.config;

/** 进程内保存最近一次测速结果；starLevel 为 -1 表示还没有评分 */
public class Singleton {
	private static final Singleton INSTANCE = new Singleton();

	private volatile double starLevel = -1;
	private volatile double ftpUpAvg;
	private volatile double ftpDownAvg;
	private volatile int pingdelay;

	private Singleton() {
	}

	public static Singleton getInstance() {
		return INSTANCE;
	}

	public double getStarLevel() { return starLevel; }
	public void setStarLevel(double starLevel) { this.starLevel = starLevel; }
	/** 上传平均速率 Kbps */
	public double getFtpUpAvg() { return ftpUpAvg; }
	public void setFtpUpAvg(double ftpUpAvg) { this.ftpUpAvg = ftpUpAvg; }
	/** 下载平均速率 Kbps */
	public double getFtpDownAvg() { return ftpDownAvg; }
	public void setFtpDownAvg(double ftpDownAvg) { this.ftpDownAvg = ftpDownAvg; }
	/** ping 平均时延 ms */
	public int getPingdelay() { return pingdelay; }
	public void setPingdelay(int pingdelay) { this.pingdelay = pingdelay; }
}
