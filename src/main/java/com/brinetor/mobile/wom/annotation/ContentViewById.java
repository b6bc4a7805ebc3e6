/*
 * Runtime class annotation carrying a layout id. ViewFactory reads it only from the concrete
 * activity class, not from its superclasses.
 */
package com.brinetor.mobile.wom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity 的布局 id，由 ViewFactory.InitActivity 调用 setContentView。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentViewById {
	int value();
}
