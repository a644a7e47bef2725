package jes.utils;

import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Map 构建工具: 参数按 键,值,键,值... 交替给出
 */
public class MapUtil {
	private MapUtil() {
	}

	/**
	 * 由交替的键值参数构建 Map(保持参数顺序)
	 */
	public static <K, V> Map<K, V> mapAnything(Object... keyValues) {
		return mapAnything(new LinkedHashMap<K, V>(), keyValues);
	}

	/**
	 * 把交替的键值放入 target 并返回 target
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> mapAnything(Map<K, V> target, Object[] keyValues) {
		if (keyValues == null) {
			return target;
		}
		// The count is checked before any put, so target is unchanged on error.
		if (keyValues.length % 2 != 0) {
			throw new IllegalArgumentException("键值参数个数必须为偶数: " + keyValues.length);
		}
		for (int i = 0; i < keyValues.length; i += 2) {
			// The casts are unchecked, so a wrong key or value type fails only when it is read.
			// For a repeated key the later value wins, at the first key's position.
			target.put((K) keyValues[i], (V) keyValues[i + 1]);
		}
		return target;
	}

	/**
	 * 由交替的键值字符串构建 Map(保持参数顺序)
	 */
	public static Map<String, String> mapAnyString(String... keyValues) {
		return mapAnything(new LinkedHashMap<String, String>(), keyValues);
	}

	/**
	 * JavaBean 的可读属性(不含 class)转为 Map; null 返回空 Map
	 */
	public static Map<String, Object> javaBeanToMap(Object bean) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (bean == null) {
			return map;
		}
		BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
			// class is excluded. Every other readable property is read through its getter.
			if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
				map.put(pd.getName(), bw.getPropertyValue(pd.getName()));
			}
		}
		return map;
	}
}
