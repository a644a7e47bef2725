/*
 * Logs in as admin and sends a raw multipart request to /main.do, tagged with a random probe in
 * the query string. It then polls jes_sql_log4j until two rows containing the probe appear, and
 * checks the later row's class, level, user and JSON message, plus the URL in the earlier row.
 * Last, it reads back the upload copy named with the request id from that JSON. The finally block
 * deletes the probe rows even when an assertion fails.
 */
package jes.ioc.s.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.StringUtil;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

/**
 * 请求日志: RequestDebugInterceptor → *_direct_append_to_db → JesJdbcAppender → JesSqlLog4jService → jes_sql_log4j;
 * 上传的文件另存到用户目录.
 */
public class RequestDebugInterceptorTest extends JesWebTest {

	@Test
	public void requestIsLoggedToTheDatabaseAndItsUploadCopied() throws Exception {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		// A UUID makes the LIKE match only this run's rows.
		String probe = StringUtil.getUUID();
		MockHttpSession session = login("admin", "admin");
		// 原样的 multipart 请求体, 由应用的 multipartResolver 解析(与浏览器上传一样)
		String body = "--BGB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\tmp\\bg-up.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nBG 上传\r\n--BGB--\r\n";
		mvc.perform(post("/main.do?bgprobe=" + probe).contentType("multipart/form-data; boundary=BGB").content(body.getBytes("UTF-8")).session(session));
		List<Map<String, Object>> rows = null;
		try {
			// Log rows reach the table asynchronously, so the test checks up to 50 times at 100 ms
			// each, about five seconds, and stops once both rows are present.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				rows = jdbc.queryForList("SELECT * FROM jes_sql_log4j WHERE LOG_MSG LIKE ? ORDER BY LOG_TIME", "%" + probe + "%");
				if (rows.size() == 2)
					break;
			}
			assertEquals(2, rows.size());
			// Rows are ordered by LOG_TIME, so index 1 is the later entry.
			Map<String, Object> after = rows.get(1);
			assertEquals("RequestDebugInterceptor__direct_append_to_db", after.get("LOG_CLASS"));
			assertEquals("WARN", after.get("LOG_LEVEL"));
			assertEquals("admin", after.get("LOG_USER"));
			Map<?, ?> info = StringUtil.objectFormJson((String) after.get("LOG_MSG"), Map.class);
			assertEquals(Boolean.TRUE, info.get("isUpload"));
			assertTrue(((String) rows.get(0).get("LOG_MSG")).contains("\"pre-url\":\"http://localhost/main.do?bgprobe=" + probe));
			// The copy sits in a folder per day, named request id, underscore, then the file name
			// without the client path C:\tmp\.
			File copy = new File(FileUtil.getJesUserDir() + "/jesUploadLog/" + DateUtil.getToday(), info.get("jesRequestId") + "_bg-up.txt");
			assertEquals("BG 上传", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
			copy.delete();
		} finally {
			jdbc.update("DELETE FROM jes_sql_log4j WHERE LOG_MSG LIKE ?", "%" + probe + "%");
		}
	}
}
