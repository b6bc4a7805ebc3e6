/*
 * Runtime field annotation read by ViewFactory. value is the view id to inject, and a non-empty
 * click names a one-View-argument method found on the activity or its superclasses.
 */
package com.brinetor.mobile.wom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件 id；click 为 Activity 中 public void name(View) 点击方法的名字。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {
	int value();

	String click() default "";
}
