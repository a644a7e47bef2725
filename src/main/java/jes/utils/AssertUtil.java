/*
 * Each check logs an error with a new JesDebugException for its stack trace and returns false
 * instead of throwing. The class is abstract and its methods are instance methods, so callers use
 * it through an instance of a subclass.
 */
package jes.utils;

import java.util.Collection;
import java.util.Map;

import jes.pub.runtime.JesDebugException;

import org.apache.log4j.Logger;

public abstract class AssertUtil {
    private static final Logger logger = Logger.getLogger(AssertUtil.class);

	/**
	 * <b>Function:</b> isNotNull<br>
	 * 
	 * @param o
	 *            要判定null的对象
	 * @param message
	 *            判定失败后的输出语句<br>
	 * @return 若对象为null，记录铁证报警到日志文件，返回假<br>
	 */
    public boolean isNotNull(Object o,String message) {
    	if (o == null) {
    		// Since o is null here, the logged message always ends in ":null".
    		logger.error(message+":"+o, new JesDebugException("is null"));
    		return false;
    	}
        return true;
    }

	/**
	 * <b>Function:</b> hasKey<br>
	 * 
	 * @param message
	 *            判定失败后的输出语句<br>
	 * @return 若对象为null或者map里边没有对应key值，记录铁证报警到日志文件，返回假<br>
	 */
    public boolean hasKey(Map<?,?> map, Object key,String message) {
    	if (map == null) {
    		logger.error(message, new JesDebugException("hasKey is null"));
    		return false;
    	}
        // containsKey treats a key mapped to null as present.
        if (!map.containsKey(key)) {
        	logger.error(message+":"+key, new JesDebugException("hasKey not contains key"));
            return false;
        }
        return true;
    }

    public boolean hasElements(Collection<?> collection,String message) {
    	if (collection == null) {
    		logger.error(message, new JesDebugException("hasElements is null"));
    		return false;
    	}
        // An empty collection fails just like a null one, but with its own log message.
        if (collection.size() == 0) {
        	logger.error(message+": size = 0.", new JesDebugException("hasElements has none."));
            return false;
        }
        return true;
    }
}
