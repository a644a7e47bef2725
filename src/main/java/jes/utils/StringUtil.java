package jes.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.exception.JesRuntimeException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * 字符串工具：空值判断、${name} 模板替换、JSON 转换、主键、拼接与截断等。
 */
public abstract class StringUtil {

	/**
	 * makeTruthString 替换的占位符 ${name}，group(1) 为 name。JdbcSupportDAO 也用它把占位符换成 "?"。
	 */
	public static final Pattern pMakeTruthString = Pattern.compile("\\$\\{([^\\}]+)\\}");

	/**
	 * safeJoin 的分隔符；各部分里出现的分隔符和转义符用 SAFE_ESCAPE 转义，所以 safeSplit 总能还原。
	 */
	private static final char SAFE_SEPARATOR = '|';

	/**
	 * The escape character is escaped too, so a backslash inside a part survives the round trip.
	 */
	private static final char SAFE_ESCAPE = '\\';

	private static final String YES = "Y";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final ObjectMapper PRETTY_MAPPER;

	static {
		MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		// The copy is taken after configure, so PRETTY_MAPPER inherits both settings while MAPPER
		// stays unindented.
		PRETTY_MAPPER = MAPPER.copy().enable(SerializationFeature.INDENT_OUTPUT);
	}

	// ------------------------------------------------------------------ 空值判断

	/**
	 * s 为 null 或 "" 时为真。
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * o 为 null、空字符串、空集合、空 Map 或空数组时为真。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Primitive arrays are covered too, through reflection.
		if (o.getClass().isArray()) {
			return java.lang.reflect.Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * s 为 null 或只含空白字符时为真。
	 */
	public static boolean isBlank(String s) {
		// Character.isWhitespace does not count U+00A0 as blank. trimBlank does.
		return org.apache.commons.lang.StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * 平台的"是"标志：flag 为 "Y"(忽略大小写和前后空白)时为真。
	 */
	public static boolean isY(String flag) {
		// "y" and " Y " count as yes.
		return flag != null && YES.equalsIgnoreCase(flag.trim());
	}

	/**
	 * s 没有值时为真：null、空白，或页面传来的字面量 "null"/"undefined"。
	 */
	public static boolean isNullValue(String s) {
		if (isBlank(s)) {
			return true;
		}
		String t = s.trim();
		return "null".equalsIgnoreCase(t) || "undefined".equalsIgnoreCase(t);
	}

	/**
	 * s 为 null 时返回 ""。
	 */
	public static String nvl(String s) {
		return s == null ? "" : s;
	}

	/**
	 * s 为 null 时返回 defaultValue(同 Oracle 的 NVL)。
	 */
	public static String nvl(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	/**
	 * o.toString()，null 返回 ""；BigDecimal 用不带指数的写法。
	 */
	public static String convertToStr(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof BigDecimal) {
			return ((BigDecimal) o).toPlainString();
		}
		return o.toString();
	}

	// ------------------------------------------------------------------ 模板

	/**
	 * 把 template 中的每个 ${name} 换成 values.get(name) 的文本，值为 null 的换成 ""；
	 * values 中没有的 name 原样保留，留给下一次替换(如 SsMenuService 先填 ssId、jes，再填 ip、port)。
	 * template 为 null 或 "" 时返回 ""。
	 */
	public static String makeTruthString(String template, Map<String, ?> values) {
		if (isEmpty(template)) {
			return "";
		}
		Matcher m = pMakeTruthString.matcher(template);
		// Matcher.appendReplacement requires a StringBuffer here.
		StringBuffer sb = new StringBuffer(template.length());
		while (m.find()) {
			// A skipped match leaves its text in place, because appendTail copies from the last
			// append position. For example {a:1} turns "${a}-${b}" into "1-${b}".
			if (values == null || !values.containsKey(m.group(1))) {
				continue;
			}
			Object value = values.get(m.group(1));
			// The replacement is "" and the value is appended directly, so "$" and "\" in values
			// are not read as group references.
			m.appendReplacement(sb, "");
			sb.append(value == null ? "" : value.toString());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * MessageFormat 风格的格式化，pattern 中用 {0}、{1}... 引用 args。
	 */
	public static String toString(String pattern, Object... args) {
		// MessageFormat treats single quotes as escapes. In "it's {0}" the quote is dropped and
		// {0} is not replaced.
		return MessageFormat.format(pattern, args);
	}

	// ------------------------------------------------------------------ JSON

	/**
	 * o(Bean、Map、List 等)转为 JSON 文本。
	 * 
	 * @throws JesRuntimeException
	 *             不能序列化时
	 */
	public static String jsonFromObject(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new JesRuntimeException("对象转JSON失败", e);
		}
	}

	/**
	 * JSON 文本转为 type 的实例；JSON 中多出的属性被忽略。
	 * 
	 * @throws JesRuntimeException
	 *             不能解析时
	 */
	public static <T> T objectFormJson(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException e) {
			throw new JesRuntimeException("JSON转对象失败", e);
		}
	}

	/**
	 * 带缩进的 JSON 文本(用于日志)。
	 * 
	 * @throws JesRuntimeException
	 *             不能序列化时
	 */
	public static String formatToJson(Object o) {
		try {
			return PRETTY_MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new JesRuntimeException("对象转JSON失败", e);
		}
	}

	/**
	 * 非 ASCII 字符转成 \\uXXXX，ASCII 字符不变(发给浏览器的 JSON 不受页面编码影响)。
	 */
	public static String string2Unicode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128) {
				out.append(c);
			} else {
				String hex = Integer.toHexString(c);
				out.append("\\u");
				for (int p = hex.length(); p < 4; p++) {
					out.append('0');
				}
				out.append(hex);
			}
		}
		return out.toString();
	}

	// ------------------------------------------------------------------ 主键、异常

	/**
	 * 新的随机 UUID，32 位十六进制，不带 "-"。
	 */
	public static String getUUID() {
		// The 36-character UUID text loses its 4 hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * e 的完整堆栈文本(含 cause)。
	 */
	public static String getErrorStackString(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * 给用户看的简短错误说明："异常类名: 消息"，根原因不同时再加 "; 原因: 根异常类名: 消息"。
	 * 完整堆栈见 getErrorStackString。
	 */
	public static String getErrorDetailMessage(Throwable e) {
		if (e == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(shortText(e));
		Throwable root = ExceptionUtils.getRootThrowable(e);
		// When getRootThrowable returns e itself, only one part is written.
		if (root != e) {
			sb.append("; 原因: ").append(shortText(root));
		}
		return sb.toString();
	}

	private static String shortText(Throwable e) {
		String msg = e.getMessage();
		return msg == null ? e.getClass().getName() : e.getClass().getName() + ": " + msg;
	}

	// ------------------------------------------------------------------ 拼接、拆分、截断

	/**
	 * 用固定分隔符拼接各部分，null 当作 ""。各部分里的分隔符被转义，safeSplit 可原样拆回。
	 * 例如 safeJoin("a", "b|c") 得到 "a|b\|c"。
	 */
	public static String safeJoin(String... parts) {
		if (parts == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// A separator goes before every part but the first, even a null one, so the count is
			// kept: ("a", null, "b") gives "a||b".
			if (i > 0) {
				sb.append(SAFE_SEPARATOR);
			}
			String part = parts[i];
			if (part == null) {
				continue;
			}
			for (int j = 0; j < part.length(); j++) {
				char c = part.charAt(j);
				if (c == SAFE_SEPARATOR || c == SAFE_ESCAPE) {
					sb.append(SAFE_ESCAPE);
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * safeJoin 的逆操作；空的部分(包括结尾的)保留为 ""。null 返回空数组。
	 */
	public static String[] safeSplit(String joined) {
		if (joined == null) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < joined.length(); i++) {
			char c = joined.charAt(i);
			// A lone backslash at the very end is kept as a literal character.
			if (c == SAFE_ESCAPE && i + 1 < joined.length()) {
				current.append(joined.charAt(++i));
			} else if (c == SAFE_SEPARATOR) {
				parts.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		// The last part is always added, so "" gives [""] and "a|" gives ["a", ""].
		parts.add(current.toString());
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * 按字面分隔符(不是正则)拆分；null 返回空数组。
	 */
	public static String[] split(String s, String separator) {
		return org.springframework.util.StringUtils.delimitedListToStringArray(s, separator);
	}

	/**
	 * s 最多保留 maxLength 个字符；null 返回 null。
	 */
	public static String safeCut(String s, int maxLength) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		// A negative maxLength gives "".
		return s.substring(0, Math.max(maxLength, 0));
	}

	/**
	 * String.trim()；null 返回 null。
	 */
	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * o 的文本去掉首尾空白；null 返回 ""(便于直接比较)。
	 */
	public static String trim(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	/**
	 * o 的文本去掉首尾空白，包括全角空格、不换行空格等 Unicode 空白；null 返回 ""。
	 */
	public static String trimBlank(Object o) {
		if (o == null) {
			return "";
		}
		String s = o.toString();
		int start = 0;
		int end = s.length();
		while (start < end && isBlankChar(s.charAt(start))) {
			start++;
		}
		while (end > start && isBlankChar(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(start, end);
	}

	private static boolean isBlankChar(char c) {
		// c <= ' ' matches what String.trim removes. isSpaceChar adds U+00A0 and U+3000.
		return c <= ' ' || Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

	/**
	 * "a,b,c"；null 返回 ""。
	 */
	public static String arrayToCommaDelimitedString(Object[] arr) {
		return org.springframework.util.StringUtils.arrayToCommaDelimitedString(arr);
	}

	/**
	 * "a,b,c"；null 返回 ""。
	 */
	public static String collectionToCommaDelimitedString(Collection<?> c) {
		return org.springframework.util.StringUtils.collectionToCommaDelimitedString(c);
	}

	/**
	 * 元素用 delimiter 连接；null 返回 ""。
	 */
	public static String collectionToDelimitedString(Collection<?> c, String delimiter) {
		return org.springframework.util.StringUtils.collectionToDelimitedString(c, delimiter);
	}

	/**
	 * 按字面文本(不是正则)替换全部出现。
	 */
	public static String replace(String text, String search, String replacement) {
		return org.springframework.util.StringUtils.replace(text, search, replacement);
	}

	/**
	 * c 在 s 中出现的次数。
	 */
	public static int containCharCount(String s, char c) {
		if (s == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	// ------------------------------------------------------------------ 展示、格式

	/**
	 * id 与名称的展示文本 "[id]name"。
	 */
	public static String idNameText(String id, String name) {
		return "[" + nvl(id) + "]" + nvl(name);
	}

	/**
	 * d 保留 scale 位小数(四舍五入)，例如 (12.345, 2) 得到 "12.35"。
	 */
	public static String doubleToString(double d, int scale) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return String.valueOf(d);
		}
		// NaN and Infinity cannot become a BigDecimal. BigDecimal.valueOf uses the shortest
		// decimal text, so 12.345 rounds up to 12.35.
		return BigDecimal.valueOf(d).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 保证以 "/" 开头(上下文名、拼到外部地址后的缺省页面)；null 或空白返回 ""。
	 */
	public static String makeWebAppName(String name) {
		if (isBlank(name)) {
			return "";
		}
		String n = name.trim();
		return n.startsWith("/") ? n : "/" + n;
	}

	/**
	 * SQL LIKE 的包含匹配 "%text%"；null 当作 ""。
	 */
	public static String makeSqlLike(String text) {
		// Any % or _ in text stay wildcards.
		return "%" + nvl(text) + "%";
	}

	/**
	 * IPv6 回环地址(0:0:0:0:0:0:0:1、::1)换成 127.0.0.1，其他地址原样返回。
	 */
	public static String makeIpv6toIpv4ForLocalhost(String ip) {
		if (ip == null) {
			return null;
		}
		String t = ip.trim();
		// Brackets are stripped only for the comparison. Other addresses are returned untrimmed,
		// as passed.
		if (t.startsWith("[") && t.endsWith("]")) {
			t = t.substring(1, t.length() - 1);
		}
		if ("0:0:0:0:0:0:0:1".equals(t) || "::1".equals(t)) {
			return "127.0.0.1";
		}
		return ip;
	}
}
