/*
 * Builds a random string of a set length from a charset written as literal characters and ranges.
 * generateRandomObject first expands the charset into a flat list and then draws each character
 * from that list with SecureRandom. getRandom returns the last result, or null before the first
 * call.
 */
package com.rensalia.power.mobileservice.util;

import java.security.SecureRandom;

/** 随机串：字符集写作区间，如 "1-9" 或 "a-zA-Z0-9" */
public class RandomStrg {
	private String charset = "0-9";
	private int length = 8;
	private String random;

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setLength(String length) {
		this.length = Integer.parseInt(length.trim());
	}

	public void generateRandomObject() throws Exception {
		StringBuilder chars = new StringBuilder();
		for (int i = 0; i < charset.length(); i++) {
			char c = charset.charAt(i);
			// A range needs a character on both sides of '-', so "a-c0" expands to abc0. A '-' at
			// either end, as in "-9" or "9-", is kept as a literal. Repeated characters stay in
			// the list, so "0-90" makes '0' twice as likely.
			if (i + 2 < charset.length() && charset.charAt(i + 1) == '-') {
				char end = charset.charAt(i + 2);
				if (end < c) {
					throw new Exception("bad charset " + charset);
				}
				for (char x = c; x <= end; x++) {
					chars.append(x);
				}
				i += 2;
			} else {
				chars.append(c);
			}
		}
		// An empty charset, or a length of zero or less, ends the call here and leaves any earlier
		// random in place.
		if (chars.length() == 0 || length <= 0) {
			throw new Exception("empty charset or length");
		}
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(r.nextInt(chars.length())));
		}
		random = sb.toString();
	}

	public String getRandom() {
		return random;
	}
}
