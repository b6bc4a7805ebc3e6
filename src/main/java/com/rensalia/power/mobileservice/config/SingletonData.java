package com.rensalia.power.mobileservice.config;

import java.util.concurrent.atomic.AtomicInteger;

/** 进程内共享的计数 */
public class SingletonData {
	/** 连续上报失败次数 */
	public static AtomicInteger reportFailureCount = new AtomicInteger(0);
}
