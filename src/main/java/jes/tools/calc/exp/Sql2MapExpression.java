/*
 * Loads a lookup table from SQL into the context: the first column of each row is the key, and
 * each later column becomes its own VariableValueMap under the matching comma-separated variable
 * name, with the key column recorded under "__keyName".
 */
package jes.tools.calc.exp;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.calc.Context;
import jes.tools.calc.EnumDataType;
import jes.tools.calc.Expression;
import jes.tools.calc.VariableValueMap;
import jes.utils.StringUtil;

public class Sql2MapExpression extends Expression {
	private String keyName = null;

	public Sql2MapExpression(String expression) {
		super(expression);
	}

	@Override
	public Context evalInner(Context context) {
		Map<String, Object>[] maps = null;
		String sql = StringUtil.makeTruthString(expression, context);
		// The check uses the whole varName, which is set to an empty number map below even when
		// several names are given, so a later run over the same context returns at once.
		if (context.get(varName) != null)// 计算速度優化
			return context;
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(sql);
		EnumDataType dataType = EnumDataType.number;
		if (list != null && list.size() > 0) {
			Map<String, Object> firstRow = list.get(0);
			List<Map.Entry<String, Object>> row = new LinkedList<Map.Entry<String, Object>>();
			// Column order comes from the first row map's iteration order, which must follow the
			// select list.
			for (Map.Entry<String, Object> entry : firstRow.entrySet()) {
				row.add(entry);
			}
			String keyName = row.get(0).getKey();
			maps = new Map[row.size() - 1];
			String[] valueNames = new String[row.size() - 1];
			context.put(varName, new VariableValueMap(dataType));
			for (int i = 0; i < row.size() - 1; i++) {
				// A value column whose name starts with S or s defaults to "", any other to 0;
				// e.g. columns ID, SNAME, AMT with row (k1, x, 5) and names "n,a" give n.get("k1")
				// = x, a.get("k1") = 5, a.get("k9") = 0.
				if (row.get(i + 1).getKey().toUpperCase().startsWith("S")) {
					dataType = EnumDataType.string;
				} else {
					dataType = EnumDataType.number;
				}
				maps[i] = new VariableValueMap<String, Object>(dataType);
				valueNames[i] = row.get(i + 1).getKey();
				for (Iterator<Map<String, Object>> j = list.iterator(); j
						.hasNext();) {
					Map<String, Object> m = j.next();
					// Key values are cast to String, and each value column needs its own name.
					maps[i].put((String) m.get(keyName), m.get(valueNames[i]));
				}
				maps[i].put("__keyName", keyName);
				context.put(varName.split(",")[i], maps[i]);
			}
		} else {
			context.put(varName, new VariableValueMap(dataType));
		}
		return context;
	}

	private static Map<String, Object> arrayToMap(String keyValueStr) {
		Map<String, Object> map = new HashMap<String, Object>();
		String[] paraArr = keyValueStr.split(";");
		for (int i = 0; i < paraArr.length; i++) {
			String[] onePara = paraArr[i].split("=");
			map.put(onePara[0], new BigDecimal(onePara[1]));
		}
		return map;
	}
}
