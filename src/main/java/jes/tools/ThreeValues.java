/*
 * Serializable, mutable holder for three values of independent types, filled through setters after
 * the no-argument constructor. It defines no equals or hashCode.
 */
package jes.tools;

import java.io.Serializable;

/**
 * 三个值的组合
 */
public class ThreeValues<V1, V2, V3> implements Serializable {

	private static final long serialVersionUID = -5339441046270938563L;

	private V1 v1;
	private V2 v2;
	private V3 v3;

	public ThreeValues() {
	}

	public V1 getV1() {
		return v1;
	}

	public void setV1(V1 v1) {
		this.v1 = v1;
	}

	public V2 getV2() {
		return v2;
	}

	public void setV2(V2 v2) {
		this.v2 = v2;
	}

	public V3 getV3() {
		return v3;
	}

	public void setV3(V3 v3) {
		this.v3 = v3;
	}
}
