/*
 * HashMap whose get returns a default instead of null for absent or null-valued keys: Integer 0
 * for the number type, "" for string; the default is not stored.
 */
package jes.tools.calc;

import java.util.HashMap;

public class VariableValueMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = -8907785287790560789L;

	private EnumDataType dataType = EnumDataType.number;

	public VariableValueMap(EnumDataType dataType) {
		super();
		this.dataType = dataType;
	}

	@Override
	public V get(Object key) {
		V o = super.get(key);
		if (o == null) {
			o = dataType.equals(EnumDataType.number) ? (V) Integer.valueOf(0) : (V)"";
		}
		return o;
	}
}
