/*
 * Insertion-ordered map whose get logs a warning, with a stack trace, whenever it returns null.
 * valueInfo names the kind of value in that message and can be set fluently right after
 * construction.
 */
package jes.tools;

import java.util.LinkedHashMap;

import jes.pub.runtime.JesDebugException;

import org.apache.log4j.Logger;

/**
 * 仅当get不到值，输出异常日志
 */
public class LoggerMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = -6834939719759693283L;
    private static final Logger logger = Logger.getLogger(LoggerMap.class);

    public String getValueInfo() {
        return valueInfo;
    }

    /**
     * Returns this so that it can be chained onto the constructor.
     */
    public LoggerMap<K, V> setValueInfo(String valueInfo) {
        this.valueInfo = valueInfo;
        return this;
    }

    private String valueInfo = "";

    @Override
    public V get(Object key) {
        V v = super.get(key);
        // Also fires for a key that is present but mapped to null, since only the returned value
        // is checked.
        if (v == null) {
            logger.warn(
                    "通过key不能获取到" + valueInfo + "值 - key=" + key,
                    new JesDebugException("LoggerMap"));
        }

        return v;
    }
}
