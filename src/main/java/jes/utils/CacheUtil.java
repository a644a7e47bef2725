/*
 * Keeps a static registry of named caches and a separate static map holding each cache's key-value
 * data. The registry is a LinkedHashMap guarded by synchronizing on itself. The data maps are
 * ConcurrentHashMaps and take no lock. The two are updated in separate steps, so a reader can
 * briefly see one changed and not the other. getCacheValue creates a cache on first use even if
 * the name was never registered, so registration only controls what getCacheDescBySsId lists.
 */
package jes.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import jes.tools.Entry;
import jes.tools.ObjectBuilder;

import org.apache.log4j.Logger;

/**
 * 命名的内存缓存. 缓存先登记(名字+说明, 可指定所属子系统), 刷新缓存页面按子系统列出登记的缓存;
 * 取值时不存在就用 ObjectBuilder 构建并放入缓存(构建结果为 null 时不缓存).
 */
public class CacheUtil {
	private static final Logger logger = Logger.getLogger(CacheUtil.class);

	/** 登记信息: 缓存名 -> [说明, 子系统ID(null 表示公共缓存)], 保持登记顺序 */
	private static final Map<String, String[]> registry = new LinkedHashMap<String, String[]>();

	/** 缓存数据: 缓存名 -> (键 -> 值) */
	private static final ConcurrentMap<String, ConcurrentMap<String, Object>> caches = new ConcurrentHashMap<String, ConcurrentMap<String, Object>>();

	private CacheUtil() {
	}

	/**
	 * 登记一个公共缓存(每个子系统的刷新页面都列出)
	 */
	public static void registerCache(String cacheName, String desc) {
		registerCache(cacheName, desc, null);
	}

	/**
	 * 登记属于子系统 ssId 的缓存
	 */
	public static void registerCache(String cacheName, String desc, String ssId) {
		synchronized (registry) {
			// Registering the same name again replaces its description and owner but keeps its
			// place in the listing order, because re-putting an existing key does not change
			// LinkedHashMap insertion order.
			registry.put(cacheName, new String[] { desc, ssId });
		}
		// Creates the empty data map up front; data already stored under this name is kept.
		getCache(cacheName);
		logger.info("登记缓存: " + cacheName + "(" + desc + ")" + (ssId == null ? "" : ", ssId=" + ssId));
	}

	/**
	 * 取缓存值; 不存在时调用 builder.getObject() 构建并放入缓存(键为 null 时只构建不缓存)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getCacheValue(String cacheName, String key, ObjectBuilder<T> builder) {
		// A null key bypasses the cache entirely, so the builder runs on every such call.
		if (key == null) {
			return builder.getObject();
		}
		ConcurrentMap<String, Object> cache = getCache(cacheName);
		Object value = cache.get(key);
		if (value == null) {
			// 在锁外构建, builder 里还可以再取其它缓存; 并发时以先放入的为准
			value = builder.getObject();
			// A null result is not stored, so the builder runs again on each later request for
			// that key.
			if (value != null) {
				Object old = cache.putIfAbsent(key, value);
				if (old != null) {
					value = old;
				}
			}
		}
		return (T) value;
	}

	/**
	 * 清空全部缓存的数据(登记保留)
	 */
	public static void clearCache() {
		for (ConcurrentMap<String, Object> cache : caches.values()) {
			cache.clear();
		}
	}

	/**
	 * 清空一个缓存的数据
	 */
	public static void clearCache(String cacheName) {
		ConcurrentMap<String, Object> cache = caches.get(cacheName);
		if (cache != null) {
			cache.clear();
		}
		logger.info("清空缓存: " + cacheName);
	}

	/**
	 * 移除一个缓存中的一个键
	 */
	public static void clearCache(String cacheName, String key) {
		ConcurrentMap<String, Object> cache = caches.get(cacheName);
		if (cache != null && key != null) {
			cache.remove(key);
		}
	}

	/**
	 * 注销一个缓存(登记和数据都删除)
	 */
	public static void unregisterCache(String cacheName) {
		synchronized (registry) {
			registry.remove(cacheName);
		}
		caches.remove(cacheName);
	}

	/**
	 * 注销全部缓存
	 */
	public static void unregisterAll() {
		synchronized (registry) {
			registry.clear();
		}
		caches.clear();
	}

	/**
	 * 子系统 ssId 的缓存(缓存名, 说明): 登记在该子系统下的和公共的, 按登记顺序
	 */
	public static List<Entry<String, String>> getCacheDescBySsId(String ssId) {
		List<Entry<String, String>> list = new ArrayList<Entry<String, String>>();
		synchronized (registry) {
			for (Map.Entry<String, String[]> e : registry.entrySet()) {
				String owner = e.getValue()[1];
				// A null owner marks a public cache that every subsystem sees. Passing a null ssId
				// therefore lists only the public caches.
				if (owner == null || owner.equals(ssId)) {
					list.add(new Entry<String, String>(e.getKey(), e.getValue()[0]));
				}
			}
		}
		return list;
	}

	private static ConcurrentMap<String, Object> getCache(String cacheName) {
		ConcurrentMap<String, Object> cache = caches.get(cacheName);
		if (cache == null) {
			ConcurrentMap<String, Object> created = new ConcurrentHashMap<String, Object>();
			// putIfAbsent returns the map another thread stored first, if there is one, so all
			// callers share one data map per name.
			cache = caches.putIfAbsent(cacheName, created);
			if (cache == null) {
				cache = created;
			}
		}
		return cache;
	}
}
