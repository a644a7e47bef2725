/*
 * Holds a calculation's value and any exception; the setters are package-private, so only code in
 * jes.tools.calc can fill them.
 */
package jes.tools.calc;

public class Result {
	private Object value = null;
	private Exception excaption = null;

	public Object getValue() {
		return value;
	}

	void setValue(Object value) {
		this.value = value;
	}

	public Exception getExcaption() {
		return excaption;
	}

	@Override
	public String toString() {
		return "Result [value=" + value + ", excaption=" + excaption + "]";
	}

	void setExcaption(Exception excaption) {
		this.excaption = excaption;
	}

}
