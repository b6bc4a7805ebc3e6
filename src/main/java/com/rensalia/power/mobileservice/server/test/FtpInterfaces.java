/*
 * Contract for a running transfer test: read its byte count so far, or stop it.
 */
package com.rensalia.power.mobileservice.server.test;

/** 持续传输的速率测试 */
public interface FtpInterfaces {
	/** 到目前为止应用收发的字节数 */
	long getAppBytes();

	void doStop();
}
