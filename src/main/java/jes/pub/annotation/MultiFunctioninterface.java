/*
 * Runtime method annotation whose fs element holds several strings, one per function, and is an
 * empty array when omitted.
 */
package jes.pub.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MultiFunctioninterface {
	/**
	 * 将对应的多个函数配置在该注解中
	 */
	String[] fs() default {};
}
