/*
 * Callbacks fired by Expression.eval after each successful step and by SqlLoopExpression after its
 * rows.
 */
package jes.tools.calc;

import java.util.List;

import jes.tools.Entry;

public interface Socket {
	public void onLoopEnd(String loopName, Context context);

	public void afterExpression(String var, Context context,
			List<Entry<String, Object>> polluted);
}
