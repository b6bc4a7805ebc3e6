/*
 * Immutable result of one ping run: delays in milliseconds are fixed at construction, and lossRate
 * is a percentage, so 2 lost of 10 is 20.0, not 0.2.
 */
package com.rensalia.power.mobileservice.data;

/** 一组 ping 的统计；时延毫秒，丢包率为百分比 */
public class PingData {
	private int avgDelay;
	private int maxDelay;
	private int minDelay;
	private double lossRate;

	public PingData(int avgDelay, int maxDelay, int minDelay, double lossRate) {
		this.avgDelay = avgDelay;
		this.maxDelay = maxDelay;
		this.minDelay = minDelay;
		this.lossRate = lossRate;
	}

	public int getAvgDelay() { return avgDelay; }
	public int getMaxDelay() { return maxDelay; }
	public int getMinDelay() { return minDelay; }
	public double getLossRate() { return lossRate; }
}
