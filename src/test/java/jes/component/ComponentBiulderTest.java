/*
 * Checks that a SqlModel reports its template path and renders its bound query as a document.write
 * of an HTML table, with cell text HTML-escaped and the closing cell tags written as <\/.
 */
package jes.component;

import static org.junit.Assert.assertEquals;

import jes.JesWebTest;

import org.junit.Test;

/**
 * 组件脚本: SqlModel 按类路径模板 jes/component/template/SqlModel.js 生成, 查询结果作为表格行写出.
 */
public class ComponentBiulderTest extends JesWebTest {

	@Test
	public void sqlModelScript() {
		SqlModel m = new SqlModel();
		m.setSql("SELECT ? AS A, ? AS B");
		m.setPs(new Object[] { "KIT", "\"<x>\"" });
		assertEquals("jes/component/template/SqlModel.js", m.getTemplate());
		assertEquals("document.write(\"<table>\" + \"<tr><td>KIT<\\/td><td>&quot;&lt;x&gt;&quot;<\\/td><\\/tr>\" + \"</table>\");",
				ComponentBiulder.getComponentJs(m).trim());
	}
}
