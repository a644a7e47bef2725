/*
 * Insertion-ordered map whose putValue returns the map itself, so several entries can be added in
 * one expression.
 */
package jes.tools;

import java.util.LinkedHashMap;

/**
 * 可以链式put的Map: new EasyMap().putValue("a", 1).putValue("b", 2)
 */
public class EasyMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 4121637385062716367L;

	/**
	 * put 并返回自身
	 */
	public EasyMap<K, V> putValue(K key, V value) {
		put(key, value);
		return this;
	}
}
