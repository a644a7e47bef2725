/*
 * A LinkedList that serializes itself, as a whole, to JSON through StringUtil.jsonFromObject.
 */
package jes.pub.model;

import java.util.LinkedList;

import jes.utils.StringUtil;

/**
 * LinkedList的json模型
 * 如果没有特殊需要，可以直接使用，不用再做包装了。
 */
public class List4JsonModel<E> extends LinkedList<E> implements IJsonModel{


	private static final long serialVersionUID = -4753069964716940841L;

	@Override
	public String toJson() {
		return StringUtil.jsonFromObject(this);
	}

}
