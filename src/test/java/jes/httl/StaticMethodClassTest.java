/*
 * Calls the static helpers that templates use: configuration lookup with a default, log message
 * text by key, single-value and grid SQL queries, and the context map.
 */
package jes.httl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import jes.JesWebTest;

import org.junit.Test;

/**
 * 模板公用方法: 配置项, 日志消息, 单值查询, 表格行(HTML 转义).
 */
public class StaticMethodClassTest extends JesWebTest {

	@Test
	public void templateHelpers() {
		assertEquals("d", StaticMethodClass.config("KIT_NO_SUCH_ITEM", "d"));
		assertEquals("用户", StaticMethodClass.message4log("jes.subsystem.s.LoginService.OperObject"));
		assertEquals("KIT", StaticMethodClass.sqlv("SELECT ?", "KIT"));
		// The grid writes SQL NULL as the text null and escapes &, <, > and both quote characters
		// in cell values.
		assertEquals("<tr><td>&lt;b&gt;&amp;&quot;&#39;</td><td>null</td></tr><tr><td>2</td><td>3</td></tr>",
				StaticMethodClass.sqlGrid("SELECT ? AS A, NULL AS B UNION ALL SELECT 2, 3", "<b>&\"'"));
		Map<String, Object> c = StaticMethodClass.getContextElseNew();
		assertSame(c, StaticMethodClass.getContext());
	}
}
