/*
 * Mutable, serializable key-value holder with a no-argument constructor and setters. It defines no
 * equals or hashCode, so two entries with the same key and value are still unequal.
 */
package jes.tools;

import java.io.Serializable;

/**
 * 可修改的键值对(不是 java.util.Map.Entry)
 */
public class Entry<K, V> implements Serializable {

	private static final long serialVersionUID = -3160271562373815162L;

	private K key;
	private V value;

	public Entry() {
	}

	public Entry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
