/*
 * Turns formula rows into Expression steps that Engine iterates. Both factories flatten each row
 * into "type<TAB>var<TAB>expression"; the constructor picks the Expression subclass from the type
 * prefix and strips the prefix and its tab. A "loop" row redirects the following rows into that
 * loop's inner list until an "end" row points back at the top-level list.
 */
package jes.tools.calc;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.tools.calc.exp.JavaExpression;
import jes.tools.calc.exp.Sql2MapExpression;
import jes.tools.calc.exp.SqlExpression;
import jes.tools.calc.exp.SqlLoopExpression;

public class Program implements Iterable<Expression> {
	private List<Expression> expressionList;

	/**
	 * Each inner list needs at least three items: type, variable names and body.
	 */
	public static Program getInstanceByLL(List<List<String>> formulas) {
		List<String> codes = new LinkedList<String>();
		if (formulas != null && formulas.size() > 0) {
			for (List<String> formula : formulas) {
				String type = formula.get(0);
				String code = type + "\t" + formula.get(1) + "\t"
						+ formula.get(2);
				codes.add(code);
			}
		}
		return new Program((codes));
	}
	
	public static Program getInstanceByLM(List<Map<String,String>> formulas){
		List<String> codes = new LinkedList<String>();
		if (formulas != null && formulas.size() > 0) {
			for (Map<String,String> formula : formulas) {
				String type = formula.get("type");
				String code = type + "\t" + formula.get("var") + "\t"
						+ formula.get("expression");
				codes.add(code);
			}
		}
		return new Program((codes));
	}

	public Program(List<String> codes) {
		List<Expression> main = new LinkedList<Expression>();
		this.expressionList = main;
		for (String code : codes) {
			// The offsets 4 and 5 drop the type word plus its tab, e.g. "exp\ta\tx+1" becomes
			// "a\tx+1"; rows matching no prefix are ignored.
			if (code.startsWith("map")) {
				expressionList.add(new Sql2MapExpression(code.substring(4)));
			} else if (code.startsWith("sql")) {
				expressionList.add(new SqlExpression(code.substring(4)));
			} else if (code.startsWith("exp")) {
				expressionList.add(new JavaExpression(code.substring(4)));
			} else if (code.startsWith("loop")) {
				// following expressions belong to the loop until "end"
				SqlLoopExpression e = new SqlLoopExpression(code.substring(5));
				expressionList.add(e);
				expressionList = e.getInnerExpressionList();
			} else if (code.startsWith("end")) {
				expressionList = main;
			}
		}
	}

	@Override
	public Iterator<Expression> iterator() {
		return expressionList.iterator();
	}

}
