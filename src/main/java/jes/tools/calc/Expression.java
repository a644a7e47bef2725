/*
 * Base for each program step: the constructor splits "vars<TAB>body", and eval wraps the
 * subclass's evalInner with logging and failure capture. Context entries pushed during a step are
 * popped back to a marker, reversed, extended with each declared variable's current value and
 * passed to the socket's afterExpression.
 */
package jes.tools.calc;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jes.tools.Entry;

import org.apache.log4j.Logger;

public abstract class Expression {

	private final static Logger logger = Logger.getLogger(Expression.class);

	@Override
	public String toString() {
		return "Expression [expression=" + expression + ", varName=" + varName
				+ "]";
	}

	protected String expression;
	protected String varName;

	/**
	 * Only the first two tab-separated fields are kept; for "a,b\tx+1;y*2" varName is "a,b" and
	 * expression is "x+1;y*2".
	 */
	public Expression(String expression) {
		String[] subExp = expression.split("\t");
		this.varName = subExp[0];
		this.expression = subExp[1];
	}

	public Context eval(Context context) {

		logger.info(this);
		logger.info("Before:" + context);

		context.pushVar4Expression(new Entry<String, Object>("__Expression",
				this.varName));

		try {
			context = evalInner(context);
		} catch (Exception e) {

			logger.error("表达式" + this.varName + "：" + this.expression + "执行失败,"
					+ context, e);
			// A failure is stored under key "e" and returns early, skipping the marker pop and the
			// socket callback.
			context.put("e", e);
			return context;
		}

		List<Entry<String, Object>> varHistory = new LinkedList<Entry<String, Object>>();

		Entry<String, Object> var = context.popVar4Expression();

		while (!var.getKey().equals("__Expression")) {

			varHistory.add(var);

			var = context.popVar4Expression();
		}
		Collections.reverse(varHistory);
		String[] varNames = varName.split(",");
		for (int i = 0; i < varNames.length; i++) {
			varHistory.add(new Entry(varNames[i], context.get(varNames[i])));
		}

		context.getCurrentSocket().afterExpression(this.varName, context,
				varHistory);

		logger.info("After:" + context);

		return context;
	}

	public abstract Context evalInner(Context context);
}
