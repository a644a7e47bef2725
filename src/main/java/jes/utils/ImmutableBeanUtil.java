/*
 * Returns a read-only form of a bean: collections are wrapped in unmodifiable views, and other
 * objects are copied into a CGLIB subclass of their own class. The subclass's interceptor starts
 * writable so BeanUtil.copyProperties can fill it through setters. It is then switched to
 * read-only, after which any set-prefixed call throws and collection-returning getters give
 * unmodifiable wrappers. Strings, arrays and primitive wrappers come back unchanged.
 */
package jes.utils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.pub.runtime.JesDebugException;

import org.springframework.cglib.core.NamingPolicy;
import org.springframework.cglib.core.Predicate;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;
import org.springframework.util.ClassUtils;

public class ImmutableBeanUtil {
	private static final String JES_IMMUTABLE = "JesImmutable$";
	private ImmutableBeanUtil(){
	}
	public static Object makeImmutable(Object bean){
		if(bean==null) return null;
		if(bean instanceof String || bean.getClass().isPrimitive() || bean.getClass().isArray()
				|| ClassUtils.isPrimitiveWrapper(bean.getClass())) return bean;
		if(needUnModify(bean.getClass())) {
			return dealCollection(bean);
		}
		Enhancer en = new Enhancer();
		// The proxy class name is the prefix's package, then JesImmutable$, the prefix with dots
		// replaced by underscores, and the current time in hex, so the class is defined in the
		// bean's own package.
		en.setNamingPolicy(new NamingPolicy(){
			public String getClassName(String prefix,String source,Object key, Predicate names){
				// 生成类与 bean 同包: JDK 9+ 只能在 bean 所在的包里定义代理类
				return prefix.substring(0, prefix.lastIndexOf('.') + 1) + JES_IMMUTABLE +prefix.replace('.', '_')+"$"+Long.toHexString(System.currentTimeMillis());
			}
		});
		GetterUnmodify getterUnmodify = new GetterUnmodify();
		en.setSuperclass(bean.getClass());
		en.setCallback(getterUnmodify);
		// Enhancer.create calls the superclass's no-arg constructor, so a bean class needs one to
		// be proxied.
		Object result = en.create();
		// The order matters: setters must pass through while copying, and read-only must be on
		// before the proxy is returned.
		getterUnmodify.setReadOnly(false);
		BeanUtil.copyProperties(bean, result);
		getterUnmodify.setReadOnly(true);
		return result;
	}

	private static class GetterUnmodify implements MethodInterceptor{
		private boolean readOnly = false;
		public boolean isReadOnly() {
			return readOnly;
		}
		public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
		}
		private boolean accept(Method method){
			// Only get-prefixed methods with a longer name and a collection-type return are
			// wrapped; plain get or is-style getters pass straight through.
			return method.getName().startsWith("get") && method.getName().length()>3 && needUnModify(method.getReturnType());
		}
		@Override
		public Object intercept(Object obj, Method method, Object[] args,MethodProxy proxy) throws Throwable {
			if(!readOnly){
				return proxy.invokeSuper(obj, args);
			}
			if(method.getName().startsWith("set")){
				throw new IllegalStateException("Bean is immutable");
			}
			if(!accept(method)){
				return proxy.invokeSuper(obj, args);
			}
			Object value = proxy.invokeSuper(obj, args);
			if(value==null){
				return value;
			}
			return dealCollection(value);
		}
	}
	private static boolean needUnModify(Class<?> type){
		if (List.class.isAssignableFrom(type)
				|| Map.class.isAssignableFrom(type)
				|| Set.class.isAssignableFrom(type)
				|| Collection.class.isAssignableFrom(type)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Map is tested on its own because it is not a Collection. The results are views, so later
	 * changes to the original still show through; any other type throws JesDebugException.
	 */
	private static Object dealCollection(Object value){
		if (List.class.isAssignableFrom(value.getClass())) {
			return Collections.unmodifiableList((List<?>)value);
		} else if (Map.class.isAssignableFrom(value.getClass())) {
			return Collections.unmodifiableMap((Map<?, ?>)value);
		} else if (Set.class.isAssignableFrom(value.getClass())) {
			return Collections.unmodifiableSet((Set<?>)value);
		} else if (Collection.class.isAssignableFrom(value.getClass())) {
			return Collections.unmodifiableCollection((Collection<?>)value);
		}else{
			throw new JesDebugException("未处理的类型");
		}
	}
}
