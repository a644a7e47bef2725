/*
 * Runs one SQL statement built from the context and stores its outcome under the step's variable:
 * a single value for statements starting with "SELECT ", the affected row count otherwise. Numbers
 * are normalised to BigDecimal via their string form.
 */
package jes.tools.calc.exp;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.calc.Context;
import jes.tools.calc.Expression;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

public class SqlExpression extends Expression {

	public SqlExpression(String expression) {
		super(expression);
	}

	private static final Logger logger = Logger.getLogger(SqlExpression.class);

	public static Pattern pMakeTruthString = StringUtil.pMakeTruthString;

	@Override
	public Context evalInner(Context context) {
		String sql = "";
		// Contexts whose riskType is "CreditReport" use the local placeholder filler below; all
		// others use StringUtil's.
		if("CreditReport".equals(context.get("riskType"))){
			sql = makeTruthString(expression, context);
		}else{
			sql = StringUtil.makeTruthString(this.expression, context);
		}
		Object r = null;
		// The test reads the expression before placeholders are filled; a failed or empty query is
		// logged and stores null.
		if (this.expression.trim().toUpperCase().startsWith("SELECT ")) {
			try {
				r = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql,
						Object.class);
			} catch (Exception e) {
				logger.error(sql + "执行结果为空", e);
			}
		} else {
			r = JdbcSupportDAO.getJdbcTemplate().update(sql);
		}
		if (r instanceof Number) {
			r = new BigDecimal(r.toString());
		}
		context.put(this.varName, r);
		return context;
	}

	// replaces ${name} placeholders, doubling single quotes in the values
	private static String makeTruthString(String source, Map<String, ?> values) {
		if (StringUtil.isEmpty(source)) {
			return "";
		}
		Matcher m = pMakeTruthString.matcher(source);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			Object value = values.get(name);
			if (value == null) {
				value = "";
			}
			String v = value.toString();
			// E.g. O'Brien becomes O''Brien; missing or null values become empty text.
			if (v.contains("'")) {
				value = v.replaceAll("'", "''");
			}
			// Appending the value separately keeps $ and \ in it literal, which appendReplacement
			// would otherwise interpret.
			m.appendReplacement(sb, "");
			sb.append(value);
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
