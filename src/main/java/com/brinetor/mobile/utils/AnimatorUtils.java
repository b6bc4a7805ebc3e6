package com.brinetor.mobile.utils;

import android.animation.PropertyValuesHolder;

/**
 * 属性动画的取值。
 */
public class AnimatorUtils {

	public static PropertyValuesHolder alpha(float from, float to) {
		return PropertyValuesHolder.ofFloat("alpha", from, to);
	}

	public static PropertyValuesHolder translationY(float from, float to) {
		return PropertyValuesHolder.ofFloat("translationY", from, to);
	}
}
