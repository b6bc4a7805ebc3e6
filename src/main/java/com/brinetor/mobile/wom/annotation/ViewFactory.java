/*
 * Injects an activity's views by reflection. It first sets the layout from @ContentViewById. It
 * then walks the class and its superclasses, assigning findViewById results to @ViewById fields
 * and wiring named click methods. The layout must be set first, because findViewById only sees
 * inflated content.
 */
package com.brinetor.mobile.wom.annotation;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 注解注入：@ContentViewById 设置布局，@ViewById 查找控件并绑定点击方法。
 */
public class ViewFactory {
	private static final String TAG = "ViewFactory";

	public static void InitActivity(final Activity activity) {
		Class<?> cls = activity.getClass();
		ContentViewById content = cls.getAnnotation(ContentViewById.class);
		if (content != null) {
			activity.setContentView(content.value());
		}
		// Walking up the hierarchy also fills fields declared in base activities; the walk stops
		// on reaching Activity or Object.
		while (cls != null && cls != Activity.class && cls != Object.class) {
			for (Field field : cls.getDeclaredFields()) {
				ViewById viewById = field.getAnnotation(ViewById.class);
				if (viewById == null) {
					continue;
				}
				// An unknown id gives null, which is still assigned, and no click is bound for it.
				View view = activity.findViewById(viewById.value());
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (Exception e) {
					Log.e(TAG, "inject " + field.getName(), e);
				}
				if (view != null && viewById.click().length() > 0) {
					bindClick(activity, view, viewById.click());
				}
			}
			cls = cls.getSuperclass();
		}
	}

	private static void bindClick(final Activity activity, View view, String name) {
		// The lookup starts at the concrete class, so a subclass method with that name is chosen
		// over a base-class one. Any access level works because findMethod calls setAccessible.
		final Method method = findMethod(activity.getClass(), name);
		if (method == null) {
			Log.e(TAG, "no click method " + name);
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Exceptions thrown by the click method are unwrapped and rethrown unchecked,
					// so they surface with their own type.
					method.invoke(activity, v);
				} catch (java.lang.reflect.InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					throw new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static Method findMethod(Class<?> cls, String name) {
		while (cls != null && cls != Object.class) {
			try {
				Method m = cls.getDeclaredMethod(name, View.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				cls = cls.getSuperclass();
			}
		}
		return null;
	}
}
