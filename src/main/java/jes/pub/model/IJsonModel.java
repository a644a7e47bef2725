/*
 * Types that can render themselves as a JSON string through toJson.
 */
package jes.pub.model;

/**
 * 用于包含需要在数据到达客户端之前做一些预处理的接口
 */
public interface IJsonModel {
	public String toJson();
}
