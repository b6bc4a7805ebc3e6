/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): the service's share record, passed to post listeners.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String descriptor;
	private int shareCount;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void incrementShareCount() {
		shareCount++;
	}
}
