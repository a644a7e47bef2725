/*
 * Default JSON model that serializes itself through StringUtil.jsonFromObject; toString prints
 * class name, hash code and that JSON.
 */
package jes.pub.model;

import jes.utils.StringUtil;

/**
 * 该类中有一些关于json处理的实现
 * 也是将model 可json化接口类
 */
public class JsonModel implements IJsonModel{
	/**
	 *缺省的json 格式转化方法
	 */
	@Override
	public String toJson() {
		return StringUtil.jsonFromObject(this);
	}
	
	/**
	 * 缺省的String 格式转化方法
	 */
	@Override
	public java.lang.String toString(){
		
		return this.getClass().getName()+"("+hashCode()+")= "+ toJson();
	}

}
