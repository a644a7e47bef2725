/*
 * Runtime-retained method annotation carrying a required description in value and an optional
 * author that defaults to an empty string.
 */
package jes.pub.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * *标记函数的功能描述与作者
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface FunctionDesc {
	String value();
	String author() default "";
}
