/*
 * Submits file-generation jobs that write through a FileWriterTemplate. It checks that finished
 * files land in jes_download_cache with their bytes and an expiry ten days out. A latch blocks
 * every writer, so the first job is still pending when the same user resubmits it and is refused.
 * The user named system may submit duplicates, and one of its two rows gets a description that
 * starts with "d,". The finally block opens the latch and pauses before deleting, giving pending
 * writers time to finish.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jes.JesWebTest;
import jes.exception.PermissionDeniedException;
import jes.tools.FileWriterTemplate;
import jes.utils.DateUtil;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 异步生成下载文件(jes_download_cache): 文件入库, 保留天数, 同一用户不能重复下发同一任务.
 */
public class AsynFileService4DownloadTest extends JesWebTest {

	@Autowired
	private AsynFileService4Download service;

	@Test
	public void fileGoesToTheCacheTableAndDuplicatesAreRefused() throws Exception {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		// The latch stays closed until all four submissions have been made, so no job can complete
		// before the duplicate attempts.
		final CountDownLatch gate = new CountDownLatch(1);
		FileWriterTemplate slow = new FileWriterTemplate() {
			public void write(OutputStream out) throws Exception {
				gate.await();
				out.write("BG 文件".getBytes("UTF-8"));
			}
		};
		try {
			// The asserts read back these arguments as FOR_WHAT, DOWNLOAD_DESC, FILE_NAME and
			// USER_ID; "BSYS" is not checked.
			service.excute(slow, "BG_T_DL", "d", "BSYS", "bg.txt", "BG_T_U");
			try {
				service.excute(slow, "BG_T_DL", "d", "BSYS", "bg.txt", "BG_T_U");
				fail();
			} catch (PermissionDeniedException e) {
			}
			service.excute(slow, "BG_T_DL", "d", "BSYS", "bg.txt", "system");
			service.excute(slow, "BG_T_DL", "d", "BSYS", "bg.txt", "system");
			gate.countDown();
			List<Map<String, Object>> rows = null;
			// Polls up to 50 × 200 ms = 10 s for three finished rows. The refused call never
			// produces a fourth.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(200);
				rows = jdbc.queryForList("SELECT * FROM jes_download_cache WHERE FOR_WHAT='BG_T_DL' AND FILE_STATUS='生成完成' ORDER BY USER_ID, DOWNLOAD_DESC");
				if (rows.size() == 3)
					break;
			}
			assertEquals(3, rows.size());
			// Ordering by USER_ID puts BG_T_U before the two system rows. Ordering by
			// DOWNLOAD_DESC then puts plain "d" before the "d,"-prefixed one.
			Map<String, Object> mine = rows.get(0);
			assertEquals("BG_T_U", mine.get("USER_ID"));
			assertEquals("bg.txt", mine.get("FILE_NAME"));
			// The expiry equals today shifted ten days forward by DateUtil, so it must be computed
			// on the same day the job ran.
			assertEquals(DateUtil.getNextOffsetDay(10, DateUtil.getToday()), mine.get("TIME_OUT_TIME"));
			assertArrayEquals("BG 文件".getBytes("UTF-8"), (byte[]) mine.get("THE_FILE"));
			assertEquals("d", rows.get(1).get("DOWNLOAD_DESC"));
			assertTrue(((String) rows.get(2).get("DOWNLOAD_DESC")).startsWith("d,"));
		} finally {
			gate.countDown();
			Thread.sleep(500);
			jdbc.update("DELETE FROM jes_download_cache WHERE FOR_WHAT='BG_T_DL'");
		}
	}
}
