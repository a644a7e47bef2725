/*
 * Runs fill memos for subsystem WF_SS through their whole life as user1. It saves a text memo and
 * a file memo, lists both, and downloads the file, checking the copy kept in the download log
 * folder. It then deletes each memo, checking that the flag row goes with the last one. A second
 * test checks that an unknown memo downloads as an empty body and that a user without the menu
 * cannot upload. After each test the memo rows, flag rows and WF_U0 are removed.
 */
package jes.ioc.web.c.subsystems;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.hamcrest.CoreMatchers.containsString;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class FillMemoControllerTest extends JesWebTest {

	@After
	public void deleteMemos() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		// List rows are deleted first, because they are found through the WF_SS flag rows that the
		// next statement removes.
		jdbc.update("delete from jes_fill_memo_list where SUB_KEY in (select SUB_KEY from jes_fill_memo_flag where SS_ID='WF_SS')");
		jdbc.update("delete from jes_fill_memo_flag where SS_ID='WF_SS'");
		jdbc.update("delete from jes_user where USER_ID='WF_U0'");
	}

	/**
	 * Generic so the caller keeps its own builder type, such as the multipart builder; every memo
	 * request carries these same five parameters.
	 */
	private static <T extends MockHttpServletRequestBuilder> T flag(T request) {
		request.param("ssId", "WF_SS").param("objectId", "WF_OBJ").param("bankId", "000000").param("dataDate", "2024-01-31").param("forWhat", "WF_FW");
		return request;
	}

	@Test
	public void textAndFileMemosAreSavedListedDownloadedAndDeleted() throws Exception {
		MockHttpSession user1 = login("user1", "user1");
		mvc.perform(flag(post("/saveFillMemoInfoText.ajax")).session(user1).param("f", "BSYS.0150.saveFillMemo").param("theText", "说明"))
				.andExpect(content().string("添加成功!"));
		mvc.perform(flag(multipart("/saveFillMemoInfoFile.do").file(new MockMultipartFile("file", "memo.txt", "text/plain", "hello".getBytes())))
				.session(user1).param("f", "BSYS.0150.saveFillMemo").param("theText", "")).andExpect(content().string(containsString("\"success\":true")));
		mvc.perform(flag(get("/getFillMemoInfos.ajax")).session(user1).param("f", "BSYS.0150.getFillMemo"))
				.andExpect(content().string(containsString("\"theMemo\":\"说明\""))).andExpect(content().string(containsString("\"fileName\":\"memo.txt\"")));

		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		// Sorting by FILE_NAME descending puts the file memo first; its THE_MEMO is memo even
		// though it was saved with an empty theText.
		List<Map<String, Object>> memos = jdbc.queryForList("select l.SUB_KEY,l.THE_TIME_STAMP,l.USER_ID,l.THE_MEMO from jes_fill_memo_list l"
				+ " join jes_fill_memo_flag f on f.SUB_KEY=l.SUB_KEY where f.SS_ID='WF_SS' order by l.FILE_NAME desc");
		assertEquals("memo", memos.get(0).get("THE_MEMO"));
		// The three key parameters select the file memo, whose file name appears in the
		// Content-Disposition header.
		MvcResult download = mvc.perform(key(get("/downloadFillMemoInfoFile.do"), memos.get(0)).session(user1).param("f", "BSYS.0150.downFillMemo"))
				.andExpect(header().string("Content-Disposition", "attachment;filename=memo.txt")).andExpect(content().string("hello")).andReturn();
		// 下载的副本以请求日志(jes_sql_log4j)里的请求号命名
		File copy = new File(FileUtil.getJesUserDir() + "/jesDownloadLog/" + DateUtil.getToday(), download.getRequest().getAttribute("jesRequestId") + "_memo.txt");
		assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		copy.delete();

		// Deleting the file memo first leaves one flag row for the text memo, and the second
		// delete leaves none.
		for (Map<String, Object> memo : memos) {
			mvc.perform(key(flag(post("/deleteFillMemoList.ajax")), memo).session(user1).param("f", "BSYS.0150.deleteFillMemoList"))
					.andExpect(content().string("删除成功!"));
			// 标记行随最后一条备注删除
			assertEquals(memo == memos.get(0) ? 1 : 0, (int) jdbc.queryForObject("select count(*) from jes_fill_memo_flag where SS_ID='WF_SS'", Integer.class));
		}
	}

	/**
	 * The values are cast to String, so these columns must come back from the driver as strings or
	 * the cast fails.
	 */
	private static MockHttpServletRequestBuilder key(MockHttpServletRequestBuilder request, Map<String, Object> memo) {
		return request.param("subKey", (String) memo.get("SUB_KEY")).param("theTimeStamp", (String) memo.get("THE_TIME_STAMP"))
				.param("userId", (String) memo.get("USER_ID"));
	}

	@Test
	public void missingMemoFileGivesNothingAndUploadNeedsTheMenu() throws Exception {
		// No memo exists under WF_NONE, and the download answers with an empty body rather than an
		// error.
		mvc.perform(get("/downloadFillMemoInfoFile.do").session(login("user1", "user1")).param("f", "BSYS.0150.downFillMemo")
				.param("subKey", "WF_NONE").param("theTimeStamp", "0").param("userId", "user1")).andExpect(content().string(""));

		// WF_U0 gets user1's password through the copied row, so it can log in but is refused the
		// upload.
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_user(USER_ID,PASSWORD,INST_ID,DEPART_ID) select 'WF_U0',PASSWORD,INST_ID,DEPART_ID from jes_user where USER_ID='user1'");
		mvc.perform(flag(multipart("/saveFillMemoInfoFile.do").file(new MockMultipartFile("file", "memo.txt", "text/plain", "x".getBytes())))
				.session(login("WF_U0", "user1")).param("f", "BSYS.0150.saveFillMemo").param("theText", "t"))
				.andExpect(content().string(containsString("没有权限")));
		// The refused upload created no flag row.
		assertEquals(0, (int) JdbcSupportDAO.getJdbcTemplate().queryForObject("select count(*) from jes_fill_memo_flag where SS_ID='WF_SS'", Integer.class));
	}
}
