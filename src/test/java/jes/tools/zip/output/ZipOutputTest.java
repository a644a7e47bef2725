/*
 * Checks two zip streams. ZipEncodingOutputStream must store entry names so that a reader using
 * GBK sees the original Chinese name. ZipOutputStream4POI must accept one workbook per entry;
 * closeStream finishes the archive, after which each entry reads back as a workbook whose first
 * sheet carries the entry name.
 */
package jes.tools.zip.output;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipInputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tools.zip.ZipEntry;
import org.junit.Test;

/**
 * zip 输出: GBK 文件名; 给 POI 用的流在 POI 关闭它之后仍可继续写下一个条目.
 */
public class ZipOutputTest {

	@Test
	public void gbkNamesAndSeveralWorkbooksInOneZip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipEncodingOutputStream gbk = new ZipEncodingOutputStream(bytes);
		gbk.putNextEntry(new ZipEntry("报表.txt"));
		gbk.write("KIT".getBytes("UTF-8"));
		gbk.close();
		// The archive is read back with GBK so a wrong name encoding would show up as a changed
		// name.
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()), Charset.forName("GBK"));
		assertEquals("报表.txt", in.getNextEntry().getName());

		bytes = new ByteArrayOutputStream();
		ZipOutputStream4POI zos = new ZipOutputStream4POI(bytes);
		for (String name : new String[] { "a.xlsx", "b.xlsx" }) {
			XSSFWorkbook wb = new XSSFWorkbook();
			wb.createSheet(name);
			zos.putNextEntry(new ZipEntry(name));
			// The second pass of the loop writes a new entry after the first workbook's write,
			// which this stream must still accept.
			wb.write(zos);
			wb.close();
		}
		// Ends the real zip so the byte array holds a complete archive.
		zos.closeStream();
		in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (String name : new String[] { "a.xlsx", "b.xlsx" }) {
			assertEquals(name, in.getNextEntry().getName());
			assertEquals(name, new XSSFWorkbook(in).getSheetName(0));
		}
	}
}
