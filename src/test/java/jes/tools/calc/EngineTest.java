/*
 * Runs programs of tab-separated lines through Engine. Each line holds a type, target variable
 * names and a body; loop lines open a block that ends at an end line. The Context carries
 * variables between lines, and ${...} in SQL is replaced from it. The Socket records callbacks in
 * seen so the order of evaluation can be asserted. Three days in calendar KIT_CALC are inserted
 * before each test and deleted afterwards.
 */
package jes.tools.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mvel2.ParserContext;

/**
 * 公式引擎: exp(MVEL)、sql(单值)、map(键值表)、loop...end 组成的程序, 在自备的工作日数据上计算.
 */
public class EngineTest extends JesWebTest {

	private static final String DEL = "DELETE FROM jes_work_days WHERE SS_ID='KIT' AND CALENDAR_ID='KIT_CALC'";

	private final List<String> seen = new ArrayList<String>();

	/**
	 * afterExpression records each assigned variable, and onLoopEnd records the loop name together
	 * with the current value of n.
	 */
	private final Socket socket = new Socket() {
		public void onLoopEnd(String loopName, Context context) {
			seen.add(loopName + "=" + context.get("n"));
		}

		public void afterExpression(String var, Context context, List<Entry<String, Object>> polluted) {
			seen.add(var);
		}
	};

	@Before
	public void days() {
		JdbcSupportDAO.getJdbcTemplate().update(DEL);
		for (String[] d : new String[][] { { "2024-01-01", "N" }, { "2024-01-02", "Y" }, { "2024-01-03", "Y" } }) {
			JdbcSupportDAO.getJdbcTemplate().update(
					"INSERT INTO jes_work_days (SS_ID, CALENDAR_ID, DATE_VALUE, IS_WORK_DAY) VALUES ('KIT', 'KIT_CALC', ?, ?)", d[0], d[1]);
		}
	}

	@After
	public void clean() {
		JdbcSupportDAO.getJdbcTemplate().update(DEL);
	}

	/**
	 * A fresh ParserContext with Math's imports is built for each run so pow resolves in
	 * expressions.
	 */
	private Result run(Context c, String... codes) {
		ParserContext pc = new ParserContext();
		Math.importParserContext(pc);
		return new Engine(socket, pc).calc(new Program(Arrays.asList(codes)), c);
	}

	@Test
	public void programOfEveryExpressionType() {
		Context c = new Context();
		c.put("cal", "KIT_CALC");
		c.put("n", 0);
		// Trace: a=3 and b=pow(2,10)=1024; days counts 2 working days; w maps each date to its
		// flag; flag is N plus null, which gives N; the loop runs once per row so n reaches 3; r
		// is 2*1024=2048.
		Result r = run(c, "exp\ta,b\t2+1;pow(2,10)",
				"sql\tdays\tSELECT COUNT(*) FROM jes_work_days WHERE CALENDAR_ID='${cal}' AND IS_WORK_DAY='Y'",
				"map\tw\tSELECT DATE_VALUE, IS_WORK_DAY AS S_FLAG FROM jes_work_days WHERE CALENDAR_ID='${cal}'",
				"exp\tflag\tw['2024-01-01'] + w['2099-01-01']",
				"loop\tl\tSELECT DATE_VALUE FROM jes_work_days WHERE CALENDAR_ID='${cal}'",
				"exp\tn\tn + 1",
				"end",
				"exp\tr\tdays * b");
		assertNull(r.getExcaption());
		assertEquals(0, new BigDecimal("2048").compareTo((BigDecimal) r.getValue()));
		assertEquals(3, c.get("a"));
		assertEquals("N", c.get("flag"));
		// The loop reports l=3 at its end and then l, and the body line does not appear as a
		// separate entry.
		assertEquals(Arrays.asList("a,b", "days", "w", "flag", "l=3", "l", "r"), seen);
	}

	@Test
	public void quotesFailuresAndMissingValues() {
		Context c = new Context();
		c.put("name", "KIT'X");
		Result r = run(c, "sql\tq\tSELECT COUNT(*) FROM jes_work_days WHERE CALENDAR_ID='${name}'");
		// With a quote in the substituted value, the result value is null.
		assertNull(r.getValue());
		c.put("riskType", "CreditReport");
		r = run(c, "sql\tq\tSELECT COUNT(*) FROM jes_work_days WHERE CALENDAR_ID='${name}'",
				"map\tm\tSELECT DATE_VALUE, IS_WORK_DAY FROM jes_work_days WHERE 1=0", "exp\tz\tm['x'] + q");
		// With riskType also in the context, the same query stores zero in q. The empty map lookup
		// gives null, and null plus q evaluates to 0.
		assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) c.get("q")));
		assertEquals(0, ((Number) r.getValue()).intValue());
		r = run(c, "exp\tbad\tnoSuchVar + 1");
		// An unknown variable is reported through the result's exception field and is not thrown.
		assertNotNull(r.getExcaption());
	}
}
