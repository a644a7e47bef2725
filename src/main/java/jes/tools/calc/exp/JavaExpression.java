/*
 * Runs MVEL formulas against the context: the i-th semicolon-separated body is compiled with the
 * context's parser context and its result put under the i-th comma-separated name.
 */
package jes.tools.calc.exp;

import java.io.Serializable;

import jes.tools.calc.Context;
import jes.tools.calc.Expression;

import org.mvel2.MVEL;

public class JavaExpression extends Expression {
	public JavaExpression(String expression){
		super(expression);
	}
	@Override
	public Context evalInner(Context context) {
		String[] varNames = varName.split(",");
		String[] expressions = this.expression.split(";");
		// Puts happen in order, so for names "a,b" and body "x+1;a*2" the second formula sees the
		// new a.
		for (int i = 0; i < varNames.length; i++) {
			Serializable compileExpression;
			compileExpression = MVEL.compileExpression(expressions[i],
					context.getCurrentParserContext());
			Object r = MVEL.executeExpression(compileExpression, context);
			context.put(varNames[i], r);
		}
		return context;
	}
}
