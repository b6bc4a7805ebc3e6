/*
 * Runtime-retained field annotation holding the JSON key name for a field, readable through
 * reflection.
 */
package com.brinetor.mobile.wom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段在 JSON 中的键名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField {
	String name();
}
