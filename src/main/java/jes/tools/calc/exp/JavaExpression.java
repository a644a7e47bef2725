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
		String[] varName1 = varName.split(",");
		String[] expression1 = this.expression.split(";");
		for (int i = 0; i < varName1.length; i++) {
			Serializable compileExpression;
			compileExpression = MVEL.compileExpression(expression1[i],
					context.getCurrentParserContext());
			Object r = MVEL.executeExpression(compileExpression, context);
			context.put(varName1[i], r);
		}
		return context;
	}
}
