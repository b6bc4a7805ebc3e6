/*
 * Detects a Samsung device by a case-insensitive match on Build.MANUFACTURER; the context argument
 * is not used.
 */
package com.rensalia.power.mobileservice.samsung;

import android.content.Context;
import android.os.Build;

public class SamsungUtil {

	public static boolean isSamsung(Context context) {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
