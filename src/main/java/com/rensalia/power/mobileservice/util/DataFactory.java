/*
 * Sums up a list of ping results as average, maximum and minimum delay and a loss percentage.
 */
package com.rensalia.power.mobileservice.util;

import com.rensalia.power.mobileservice.data.PingData;
import com.rensalia.power.mobileservice.db.pojos.PingTestData;

import java.util.List;

public class DataFactory {

	/**
	 * 平均/最大/最小时延只算收到回应的 ping（delay >= 0）；丢包率 = 丢失数 / 总数 × 100。
	 * 没有数据时全部为 0。
	 */
	public static PingData getPingData(List<PingTestData> list) {
		if (list == null || list.isEmpty()) {
			return new PingData(0, 0, 0, 0);
		}
		int lost = 0, received = 0, max = 0, min = 0;
		long sum = 0;
		for (PingTestData p : list) {
			int d = p.getDelay();
			if (d < 0) {
				lost++;
				continue;
			}
			// The first received delay seeds both max and min, so an all-lost list leaves them 0.
			// Example: delays 10, -1, 30, -1 give avg 20, max 30, min 10, loss 50.0.
			if (received == 0 || d > max) max = d;
			if (received == 0 || d < min) min = d;
			received++;
			sum += d;
		}
		// Integer division truncates: 10 and 15 give 12.
		int avg = received == 0 ? 0 : (int) (sum / received);
		return new PingData(avg, max, min, lost * 100.0 / list.size());
	}
}
