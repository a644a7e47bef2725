package jes.pub.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 系统函数节点的标识
 */
@Target({ElementType.METHOD,ElementType.FIELD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JesFunction {
	/**
	 * 函数项目类型
	 */
	String type();
	/**
	 * 函数名称
	 */
	String name();
	/**
	 * 函数说明
	 */
	String description();
	/**
	 * 函数用法
	 */
	String usage();
	/**
	 * 函数使用范围
	 */
	String[] usingTypes();
}
