/*
 * Round-trips table rows through XML with TableDataService: export, change the database, import,
 * then compare. Exports put key columns as attributes of KEY and large columns as Base64 BLOB
 * text. The test also checks that a row which cannot be written, or a document with a DOCTYPE,
 * makes the import unsuccessful. clean runs after each test and once in the middle to force an
 * insert.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import jes.JesWebTest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 表数据与 XML 互转: 主键进 KEY, 大字段 Base64 进 BLOB, 导入时有则更新无则插入.
 */
public class TableDataServiceTest extends JesWebTest {

	@Autowired
	private TableDataService tables;

	private JdbcTemplate jt() {
		return JdbcSupportDAO.getJdbcTemplate();
	}

	@After
	public void clean() {
		jt().update("DELETE FROM jes_file_ex WHERE SS_ID='KIT'");
		jt().update("DELETE FROM jes_script WHERE SS_ID='KIT'");
	}

	@Test
	public void tableToXmlAndBack() throws Exception {
		// The backslash in the name and the three raw bytes check escaping and Base64 on the way
		// back.
		jt().update("INSERT INTO jes_file_ex (SS_ID, FILE_KEY, FILE_NAME, FILE_LENGTH, FILE_BLOB) VALUES ('KIT', 'KIT_F', ?, 3, ?)",
				new Object[] { "d\\a.txt", new byte[] { 1, 2, 3 } });
		jt().update("INSERT INTO jes_script (SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT) VALUES ('KIT', 'KIT', 'R1', 'a<b & \"c\"')");
		Document doc = tables.exportTableDate("jes_file_ex", "SS_ID='KIT'");
		Element rec = doc.getRootElement().element("RECORD");
		assertEquals("jes_file_ex", doc.getRootElement().attributeValue("NAME"));
		assertEquals("KIT_F", rec.element("KEY").attributeValue("FILE_KEY"));
		// The BLOB element holds the Base64 text of bytes 1, 2 and 3.
		assertEquals("AQID", rec.element("BLOB").getText());
		assertEquals("d\\a.txt", rec.elementText("FILE_NAME"));
		byte[] files = doc.asXML().getBytes("UTF-8");
		// A where argument that starts with "where" is accepted too.
		byte[] scripts = tables.exportTableDate("jes_script", " where SS_ID='KIT'").asXML().getBytes("UTF-8");

		// Changing the row first shows that the import below overwrites an existing row.
		jt().update("UPDATE jes_file_ex SET FILE_NAME='b.txt', FILE_BLOB=NULL WHERE SS_ID='KIT'");
		assertTrue(tables.importTableDate(new ByteArrayInputStream(files)).isSuccess());
		assertEquals("d\\a.txt", jt().queryForObject("SELECT FILE_NAME FROM jes_file_ex WHERE SS_ID='KIT'", String.class));
		assertArrayEquals(new byte[] { 1, 2, 3 }, jt().queryForObject("SELECT FILE_BLOB FROM jes_file_ex WHERE SS_ID='KIT'", byte[].class));
		// With the rows deleted, the next imports have to insert them.
		clean();
		tables.importTableDate(new ByteArrayInputStream(files));
		tables.importTableDate(new ByteArrayInputStream(scripts));
		assertEquals(3, jt().queryForObject("SELECT FILE_LENGTH FROM jes_file_ex WHERE FILE_KEY='KIT_F'", Integer.class).intValue());
		// 写不进去的行: 导入不算成功
		byte[] bad = new String(files, "UTF-8").replace("[3]]></FILE_LENGTH>", "[x]]></FILE_LENGTH>").getBytes("UTF-8");
		// FILE_LENGTH "x" cannot be stored, so the import reports failure.
		assertTrue(!tables.importTableDate(new ByteArrayInputStream(bad)).isSuccess());
		assertEquals("a<b & \"c\"", jt().queryForObject("SELECT SCRIPT_CONTENT FROM jes_script WHERE SS_ID='KIT'", String.class));

		// A document declaring an entity is rejected.
		assertTrue(!tables.importTableDate(new ByteArrayInputStream("<!DOCTYPE x [<!ENTITY e 'e'>]><x/>".getBytes())).isSuccess());
		MockHttpServletResponse r = new MockHttpServletResponse();
		tables.download(r, "jes_file_ex", "SS_ID='KIT'");
		assertTrue(r.getHeader("Content-Disposition").startsWith("attachment;filename=jes_file_ex_"));
		assertTrue(r.getContentAsString().contains("<KEY SS_ID=\"KIT\" FILE_KEY=\"KIT_F\""));
	}

	@Test
	public void textColumnIsExportedAsItsText() {
		// A TEXT column checks that it is exported with TYPE CLOB and its plain text.
		jt().execute("CREATE TABLE text_table (ID VARCHAR(10) NOT NULL PRIMARY KEY, BODY TEXT)");
		try {
			jt().update("INSERT INTO text_table VALUES ('1', '正文')");
			Element blob = tables.exportTableDate("text_table", "").getRootElement().element("RECORD").element("BLOB");
			assertEquals("CLOB", blob.attributeValue("TYPE"));
			assertEquals("正文", blob.getText());
		} finally {
			jt().execute("DROP TABLE text_table");
		}
	}
}
