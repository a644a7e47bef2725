/*
 * Exports through ExcelExportService into a MockHttpServletResponse and reads the bytes back with
 * Apache POI to check headers, cell values, styles and pictures. It covers map lists, SQL queries
 * with a value dictionary, several sheets from several queries, the zip produced for large lists,
 * and the failure output, which is an alert script written instead of a workbook.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import jes.JesWebTest;
import jes.utils.MapUtil;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Excel 导出: 列表与 SQL, 多 sheet, 超过 60001 行拆分成 zip, 图标与图表.
 */
public class ExcelExportServiceTest extends JesWebTest {

	@Autowired
	private ExcelExportService excel;

	private static XSSFWorkbook book(byte[] b) throws Exception {
		return new XSSFWorkbook(new ByteArrayInputStream(b));
	}

	@Test
	public void rowsToOneSheetWithIconsAndCharts() throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(MapUtil.mapAnything("ID", "KIT-1", "AMT", 12.5, "MEMO", null));
		MockHttpServletResponse r = new MockHttpServletResponse();
		excel.export(rows, r, "KIT报表", Arrays.asList("编号", "金额"), Arrays.asList("ID", "AMT"),
				Collections.singletonList("<svg xmlns='http://www.w3.org/2000/svg' width='20' height='20'><rect width='10' height='10'/></svg>"));
		// The file name is percent-encoded UTF-8 with the .xlsx extension.
		assertEquals("attachment;filename=KIT%E6%8A%A5%E8%A1%A8.xlsx", r.getHeader("Content-Disposition"));
		XSSFWorkbook wb = book(r.getContentAsByteArray());
		Sheet s = wb.getSheetAt(0);
		assertEquals("编号", s.getRow(0).getCell(0).getStringCellValue());
		// The header cell's font is bold.
		assertTrue(wb.getFontAt(s.getRow(0).getCell(0).getCellStyle().getFontIndexAsInt()).getBold());
		assertEquals("KIT-1", s.getRow(1).getCell(0).getStringCellValue());
		// String cells get the text format "@", so values such as KIT-1 keep their text.
		assertEquals("@", s.getRow(1).getCell(0).getCellStyle().getDataFormatString());
		assertEquals(12.5, s.getRow(1).getCell(1).getNumericCellValue(), 0);
		// The single SVG chart becomes one picture in the book.
		assertEquals(1, wb.getAllPictures().size());

		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// PNG bytes placed in the ICON column are drawn as an image.
		rows.get(0).put("ICON", png.toByteArray());
		r = new MockHttpServletResponse();
		// ICON is listed as an icon column and the header titles are null.
		excel.exportWithIcon(rows, r, "KIT", null, Arrays.asList("ID", "ICON", "MEMO"), Arrays.asList("ICON"));
		wb = book(r.getContentAsByteArray());
		assertEquals(1, wb.getAllPictures().size());
		// The null MEMO value is written as an empty string.
		assertEquals("", wb.getSheetAt(0).getRow(1).getCell(2).getStringCellValue());

		File f = new File(System.getProperty("java.io.tmpdir"), "KIT-book");
		// The returned path has no extension; the book itself is written to path + ".xlsx".
		assertEquals(f.getPath(), excel.getWorkbook(rows, f.getPath(), null, Arrays.asList("ID"), Arrays.asList("ICON")));
		File xlsx = new File(f.getPath() + ".xlsx");
		assertEquals("KIT-1", new XSSFWorkbook(xlsx).getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
		assertTrue(xlsx.delete());

		r = new MockHttpServletResponse();
		excel.export(new ArrayList<Map<String, Object>>(), r, "KIT");
		// An empty list gives an alert script instead of a workbook.
		assertTrue(r.getContentAsString().startsWith("<script>alert('生成文件失败"));
	}

	@Test
	public void sqlSheetsAndDictionary() throws Exception {
		Map<String, Map<String, Map<String, String>>> dict = new HashMap<String, Map<String, Map<String, String>>>();
		// Dictionary for column A: the value KIT is shown as 十.
		dict.put("A", Collections.singletonMap("KIT", Collections.singletonMap("value", "十")));
		MockHttpServletResponse r = new MockHttpServletResponse();
		excel.export("SELECT 'KIT' AS A, 2 AS B", r, "KIT", Arrays.asList("甲", "乙"), Arrays.asList("A", "B"), dict);
		Sheet s = book(r.getContentAsByteArray()).getSheetAt(0);
		assertEquals("甲", s.getRow(0).getCell(0).getStringCellValue());
		assertEquals("十", s.getRow(1).getCell(0).getStringCellValue());
		assertEquals(2, s.getRow(1).getCell(1).getNumericCellValue(), 0);
		r = new MockHttpServletResponse();
		excel.export("SELECT 'KIT' AS A", r, "KIT", Arrays.asList("甲"), Arrays.asList("C"), null);
		// A column missing from the query shows up in the alert text.
		assertTrue(r.getContentAsString().startsWith("<script>alert('生成文件失败.失败原因：Column \\'C\\' not found."));

		r = new MockHttpServletResponse();
		excel.export(new String[] { "SELECT 'x' AS A", "SELECT 1 AS B UNION ALL SELECT 2" }, r, "KIT", Arrays.asList("一", "二"),
				Arrays.asList((List<String>) null, null), Arrays.asList((List<String>) null, null), null);
		XSSFWorkbook wb = book(r.getContentAsByteArray());
		assertEquals("二", wb.getSheetAt(1).getSheetName());
		assertEquals("B", wb.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
		// lastRowNum 2 is the header plus two UNION rows.
		assertEquals(2, wb.getSheetAt(1).getLastRowNum());
	}

	@Test
	public void bigListIsSplitIntoZippedBooks() throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// 60002 rows is one more than a single book holds.
		for (int i = 1; i <= 60002; i++) {
			rows.add(Collections.<String, Object> singletonMap("N", i));
		}
		MockHttpServletResponse r = new MockHttpServletResponse();
		excel.export(rows, r, "KIT");
		assertEquals("attachment;filename=KIT.zip", r.getHeader("Content-Disposition"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.getContentAsByteArray()));
		List<String> names = new ArrayList<String>();
		List<Integer> lastRows = new ArrayList<Integer>();
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			names.add(e.getName());
			Sheet s = book(IOUtils.toByteArray(zip)).getSheetAt(0);
			lastRows.add(s.getLastRowNum());
			assertEquals("N", s.getRow(0).getCell(0).getStringCellValue());
		}
		assertEquals(Arrays.asList("KIT.1.xlsx", "KIT.2.xlsx"), names);
		// The first book has 60001 data rows below its header; the remaining row goes to the
		// second book.
		assertEquals(Arrays.asList(60001, 1), lastRows);
	}
}
