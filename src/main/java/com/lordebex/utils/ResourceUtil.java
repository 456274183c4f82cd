/*
 * Reads a static int field, looked up by name on the given class through reflection, such as a
 * generated resource id; returns -1 when the lookup fails.
 */
package com.lordebex.utils;

import java.lang.reflect.Field;

/**
 * 读取资源文件
 * 
 *
 */
public class ResourceUtil {
	public static int getResId(String variableName, Class<?> c) {
		int resId;
		try {
			Field idField = c.getDeclaredField(variableName);
			resId = idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			resId = -1;
		}
		return resId;
	}
}
