/*
 * Plugs the platform's JSON conversion into HTTL's codec for both writing and reading values.
 */
package jes.pub.ext.spring;

import java.text.ParseException;

import jes.utils.StringUtil;

import httl.spi.codecs.AbstractJsonCodec;

/**
 * httl 的 json.codec(SqlTemplateUtil 的 "sql" 引擎): 用平台的 JSON 转换(StringUtil)代替 httl 自带的 JsonCodec.
 */
public class JesJsonCodec4Httl extends AbstractJsonCodec {

	@Override
	public String toString(String key, Object value) {
		return StringUtil.jsonFromObject(value);
	}

	@Override
	public <T> T valueOf(String str, Class<T> type) throws ParseException {
		try {
			return StringUtil.objectFormJson(str, type);
		} catch (RuntimeException e) {
			// Runtime failures from the converter are rethrown as the ParseException this method
			// declares. Offset 0 is used because no error position is known, and initCause keeps
			// the original exception.
			ParseException pe = new ParseException(e.getMessage(), 0);
			pe.initCause(e);
			throw pe;
		}
	}
}
