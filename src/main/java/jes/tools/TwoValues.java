/*
 * Immutable pair whose equality and hash come from both values, so it can serve as a composite key
 * in hash-based collections.
 */
package jes.tools;

import java.io.Serializable;

/**
 * 两个值的组合, 按两个值判断相等(可放入HashSet)
 */
public class TwoValues<V1, V2> implements Serializable {

	private static final long serialVersionUID = 2591938017062164353L;

	private final V1 v1;
	private final V2 v2;

	public TwoValues(V1 v1, V2 v2) {
		this.v1 = v1;
		this.v2 = v2;
	}

	public V1 getV1() {
		return v1;
	}

	public V2 getV2() {
		return v2;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TwoValues)) {
			return false;
		}
		TwoValues<?, ?> o = (TwoValues<?, ?>) obj;
		// A null field equals only null. The raw instanceof check means a TwoValues with any type
		// arguments can match.
		return (v1 == null ? o.v1 == null : v1.equals(o.v1))
				&& (v2 == null ? o.v2 == null : v2.equals(o.v2));
	}

	@Override
	public int hashCode() {
		// Combines the two hashes as 31*h1+h2 with null counted as 0, so (null, null) hashes to 0.
		return 31 * (v1 == null ? 0 : v1.hashCode()) + (v2 == null ? 0 : v2.hashCode());
	}

	@Override
	public String toString() {
		return "[" + v1 + ", " + v2 + "]";
	}
}
