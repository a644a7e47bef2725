/*
 * Same shape as Plugin: runtime annotation on methods, fields or types, requiring both name and
 * desc.
 */
package jes.pub.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识插件说明
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.FIELD,ElementType.TYPE})
public @interface PluginDesc {
    String name();
    String desc();
}
