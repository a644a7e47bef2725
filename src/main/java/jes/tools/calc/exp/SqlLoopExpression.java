/*
 * Runs its inner steps once per row of a query: each row's columns are copied into the context,
 * overwriting same-named variables, before the inner steps run; onLoopEnd fires after the last
 * row, even when there are none.
 */
package jes.tools.calc.exp;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.calc.Context;
import jes.tools.calc.Expression;
import jes.utils.StringUtil;

public class SqlLoopExpression extends Expression {

	public SqlLoopExpression(String expression) {
		super(expression);
	}

	List<Expression> innerExpressionList = new LinkedList<Expression>();

	@Override
	public Context evalInner(Context context) {
		String sql = StringUtil.makeTruthString(expression, context);
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(sql);
		for (Map<String, Object> map : list) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				context.put(entry.getKey(), entry.getValue());
			}
			for (Expression exp : innerExpressionList) {
				// evalInner is called directly, so inner steps skip eval's logging, history
				// tracking, error capture and afterExpression.
				context = exp.evalInner(context);
			}
		}
		context.getCurrentSocket().onLoopEnd(varName, context);
		return context;
	}

	public List<Expression> getInnerExpressionList() {
		return innerExpressionList;
	}
}
