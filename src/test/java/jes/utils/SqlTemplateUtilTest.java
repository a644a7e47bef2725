/*
 * Merges SQL templates through SqlTemplateUtil with a model map. It checks plain text, variable
 * substitution, and the nvl and codeMapping template methods. The codeMapping rows are inserted
 * into owl_code_mapping_detail and then queried so the generated SQL is run for real. Those rows
 * are deleted after the test.
 */
package jes.utils;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import jes.JesWebTest;
import jes.exception.JesRuntimeException;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * SQL 模板(httl "sql" 引擎): 方言方法 nvl/codeMapping, 模型取值, JSON 编码.
 */
public class SqlTemplateUtilTest extends JesWebTest {

	private JdbcTemplate jt() {
		return JdbcSupportDAO.getJdbcTemplate();
	}

	@After
	public void clean() {
		jt().update("DELETE FROM owl_code_mapping_detail WHERE CM_ID='KIT_CM'");
	}

	@Test
	public void dialectMethodsAndModel() {
		Map<String, Object> model = MapUtil.mapAnything("t", "jes_work_days");
		assertEquals("SELECT 1", SqlTemplateUtil.merging("SELECT 1", model));
		// nvl expands to IFNULL, the MySQL form, and the fragment brings its own leading space.
		assertEquals("SELECT IFNULL(F1,'0') FROM jes_work_days", SqlTemplateUtil.merging("SELECT${nvl('F1', \"'0'\")} FROM ${t}", model));
		assertEquals("SELECT  IFNULL(F1,'') ", SqlTemplateUtil.merging("SELECT ${nvl('F1', '')} ", model));

		String ins = "INSERT INTO owl_code_mapping_detail (CM_ID, PARAM_VALUE, PARAM_EXT, RETURN_VALUE, V1) VALUES ('KIT_CM', ?, ?, ?, ?)";
		// The empty PARAM_VALUE row acts as the fallback. V1 adds a second condition on the extra
		// column, and PARAM_EXT carries a raw condition.
		jt().update(ins, "", null, "'其他'", null);
		jt().update(ins, "1", null, "'一'", null);
		jt().update(ins, "2", null, "'二'", "y");
		jt().update(ins, "E", "F > 9 then '大'", null, null);
		String sql = SqlTemplateUtil.merging("SELECT ${codeMapping('KIT_CM', 'F', 'G')} FROM (SELECT ? AS F, ? AS G) t", model);
		// F=2 with G=y picks 二, and F=2 with G=n falls back to 其他.
		assertEquals("二", jt().queryForObject(sql, String.class, 2, "y"));
		assertEquals("其他", jt().queryForObject(sql, String.class, 2, "n"));
		// F=10 matches the raw condition F > 9 and gives 大.
		assertEquals("大", jt().queryForObject(sql, String.class, 10, ""));
		try {
			// An undefined mapping id throws JesRuntimeException with the mapping's name in its
			// message.
			SqlTemplateUtil.merging("SELECT ${codeMapping('KIT_NONE', 'F')}", model);
			throw new AssertionError();
		} catch (JesRuntimeException e) {
			assertEquals("码值映射【KIT_NONE】未定义", e.getMessage());
		}
	}
}
