/*
 * Stores a query under value-stack id WF_VS that selects three jes_config item ids in sorted
 * order, then reads one page of it through getGridPickerDatas.ajax.
 */
package jes.ioc.web.c.subsystems;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GridPickerControllerTest extends JesWebTest {

	@Before
	public void insertPickerSql() {
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_value_stack values('WF_VS',"
				+ "'select ITEM_ID from jes_config where ITEM_ID in (''JES_THEME'',''JES_ENCRYPTER'',''JES_PAGE_EXPIRE'') order by ITEM_ID')");
	}

	@After
	public void deletePickerSql() {
		JdbcSupportDAO.getJdbcTemplate().update("delete from jes_value_stack where VS_ID='WF_VS'");
	}

	@Test
	public void pagesTheStoredStatement() throws Exception {
		// Sorted, the rows are JES_ENCRYPTER, JES_PAGE_EXPIRE, JES_THEME; start 1 with limit 1
		// returns the second row, so start is zero-based, and total counts all three rows.
		mvc.perform(get("/getGridPickerDatas.ajax").param("itemTypeArg", "WF_VS").param("start", "1").param("limit", "1"))
				.andExpect(content().string("{\"total\":3,\"datas\":[{\"ITEM_ID\":\"JES_PAGE_EXPIRE\"}]}"));
	}
}
