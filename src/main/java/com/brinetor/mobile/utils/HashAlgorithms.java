package com.brinetor.mobile.utils;

/**
 * 哈希算法。
 */
public class HashAlgorithms {

	/**
	 * 32 位 FNV 哈希（逐字符异或后乘 FNV 质数 16777619，初值 2166136261），最后做移位混合。
	 */
	public static int FNVHash1(String data) {
		final int p = 16777619;
		int hash = (int) 2166136261L;
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				hash = (hash ^ data.charAt(i)) * p;
			}
		}
		hash += hash << 13;
		hash ^= hash >> 7;
		hash += hash << 3;
		hash ^= hash >> 17;
		hash += hash << 5;
		return hash;
	}
}
