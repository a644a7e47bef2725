/*
 * Serializable base object whose toString prints the class name, hash code and a JSON rendering of
 * its fields.
 */
package jes.tools;

import java.io.Serializable;

import jes.utils.StringUtil;

public class BaseDO implements Serializable {
	private static final long serialVersionUID = 902455155469271915L;

	public String toString() {
		try {
			StringBuffer sb = new StringBuffer();
            // Produces text such as "pkg.Foo[12345]--" followed by the JSON.
            sb.append(this.getClass().getName()).append("[").append(this.hashCode()).append("]--");
			sb.append(StringUtil.jsonFromObject(this));
			return sb.toString();
		}
		catch (Exception e) {
		}

		// Reached only when building the JSON text throws; the default Object form is returned
		// instead.
		return super.toString();
	}
}
