package jes.utils;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanUtils;

/**
 * JavaBean 属性工具(委托 Spring BeanUtils)
 */
public class BeanUtil {
	private BeanUtil() {
	}

	/**
	 * 将 source 中可读的属性复制到 target 中同名可写的属性
	 */
	public static void copyProperties(Object source, Object target) {
		// Spring copies only properties readable on the source and writable on the target with a
		// compatible type. Any other property is silently skipped.
		BeanUtils.copyProperties(source, target);
	}

	/**
	 * 取得 clazz 的属性描述, 不存在时返回 null
	 */
	public static PropertyDescriptor getPropertyDescriptor(Class<?> clazz, String propertyName) {
		// Returns null when clazz has no such property.
		return BeanUtils.getPropertyDescriptor(clazz, propertyName);
	}
}
