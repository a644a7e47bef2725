package jes.tools.calc;

/**
 * Chooses the default a VariableValueMap returns for a missing key.
 */
public enum EnumDataType {
	/* 数值类型 */
	number,
	/* 字符串类型 */
	string
}
