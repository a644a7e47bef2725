/*
 * Handler mapping that, while Spring collects request mappings, checks each @RequestMapping
 * method's primitive and String parameters for a RequestParam or PathVariable annotation with a
 * non-blank value. In the development environment, a parameter lacking one stops registration with
 * JesDebugException. In other environments the scan has no effect and the method is mapped as
 * usual.
 */
package jes.pub.ext.spring;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.utils.StringUtil;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * <p>
 * <b>JesRequestMappingHandlerMapping</b> RequestMappingHandlerMapping拓展 .
 * 开发环境下,原始数据类型及 String 参数必须带有填了值的 RequestParam 或 PathVariable 注解.
 * </p>
 */
public class JesRequestMappingHandlerMapping extends RequestMappingHandlerMapping {
    @Override
    protected RequestMappingInfo getMappingForMethod(Method method, Class<?> handlerType) {
        // findAnnotation also searches overridden superclass and interface methods, so inherited
        // mappings are checked too.
        RequestMapping requestMapping = AnnotationUtils.findAnnotation(method, RequestMapping.class);
        if (requestMapping != null) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            for (int i = 0; i < parameterTypes.length; i++) {
                Class cls = parameterTypes[i];
                // Only primitives and exactly String are checked, not boxed types such as Integer.
                // For example, String name with @RequestParam("name") passes, while a bare
                // @RequestParam on it fails.
                if (cls.isPrimitive() || "java.lang.String".equals(cls.getName())) {
                    Annotation[] annotations = method.getParameterAnnotations()[i];
                    boolean has = false;
                    for (Annotation ann : annotations) {
                        if (ann.annotationType().equals(RequestParam.class)) {
                            RequestParam rp = (RequestParam) ann;
                            if (StringUtil.isNotBlank(rp.value())) {
                                has = true;
                                break;
                            }
                        } else if (ann.annotationType().equals(PathVariable.class)
                                && StringUtil.isNotBlank(((PathVariable) ann).value())) {
                            has = true;
                            break;
                        }
                    }
                    // The scan runs in every environment but only throws in development.
                    if (!has && JesConfig.isDevEnv()) {
                        throw new JesDebugException("Method 缺失 RequestParam  或  RequestParam 缺少值 ; Class:"
                                + method.getDeclaringClass() + ",methodName:" + method.getName());
                    }
                }
            }
        }
        return super.getMappingForMethod(method, handlerType);
    }

}
