/*
 * Bounded cache ordered by access. Every method synchronizes on the instance, and after each put
 * the LinkedHashMap drops its least recently read or written entry once its size exceeds maxSize.
 */
package jes.tools;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 线程安全的LRU缓存: 最多保存 maxSize 个元素, 超出时淘汰最久未使用的元素
 */
public class ConcurrentLRUMap<K, V> {
	private final Map<K, V> map;

	public ConcurrentLRUMap(final int maxSize) {
		// accessOrder=true: get 也会把元素移到队尾
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// Checked after each insertion, so with maxSize 2, putting a third key evicts the
				// key that was touched longest ago.
				return size() > maxSize;
			}
		};
	}

	public synchronized V get(Object key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized int getSize() {
		return map.size();
	}

	/**
	 * @return key 的快照, 可以自由遍历
	 */
	public synchronized Set<K> getKeySet() {
		return new LinkedHashSet<K>(map.keySet());
	}
}
