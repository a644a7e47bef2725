/*
 * Adds a reflected Method and its parameter count to a DjobReg.
 */
package jes.pub.entity;

import java.lang.reflect.Method;

import jes.utils.BeanUtil;

public class RuntimeDjobReg extends DjobReg {

	/**
	 * 将job复制出来的构造函数，会自动复制属性
	 * @param djobReg
	 */
	public RuntimeDjobReg(DjobReg djobReg) {
		// The implicit super() requires DjobReg to have a no-argument constructor. method and
		// methodParams keep null and 0 until their setters run.
		BeanUtil.copyProperties(djobReg, this);
	}
    
	private Method method = null;
	private int methodParams = 0;
  	
	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public int getMethodParams() {
		return methodParams;
	}

	public void setMethodParams(int methodParams) {
		this.methodParams = methodParams;
	}
  	
}
