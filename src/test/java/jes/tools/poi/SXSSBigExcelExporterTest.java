/*
 * Rows feeds fixed rows to the streaming exporter until fetchRow returns null, and registers a
 * style under the key AMT. export writes three head columns in two-row style to memory and then
 * reads the bytes back as an XSSFWorkbook. The test asserts the header rows, data cells, the AMT
 * number format, the hidden ID column, and the dropdown built from a hidden sheet and a workbook
 * name. An export with no rows is checked as well.
 */
package jes.tools.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * 流式大数据导出: 两行表头(键/名称), 隐藏列, 下拉列表(隐藏 sheet + 名称), 按列键取样式.
 */
public class SXSSBigExcelExporterTest {

	static class Rows extends SXSSBigExcelExporter {
		Iterator<Object[]> data;

		/**
		 * Every row must be String, String, Double, matching the casts in fetchRow.
		 */
		Rows(Object[]... rows) {
			data = Arrays.asList(rows).iterator();
		}

		@Override
		protected CellValue[] fetchRow() {
			// Returning null tells the exporter that there is no more data.
			if (!data.hasNext()) {
				return null;
			}
			Object[] r = data.next();
			return new CellValue[] { new CellValue((String) r[0]), new CellValue((String) r[1]), new CellValue((Double) r[2]) };
		}

		@Override
		protected void createStyles(Workbook workbook, Map<String, CellStyle> styles) {
			CellStyle s = workbook.createCellStyle();
			s.setDataFormat(workbook.createDataFormat().getFormat("0.00"));
			// The key matches the AMT column's key, so its cells take the 0.00 format.
			styles.put("AMT", s);
		}

		XSSFWorkbook export() throws Exception {
			HeadCol id = new HeadCol("ID", "编号");
			id.setHidden(true);
			HeadCol type = new HeadCol("TYPE", "类型");
			// A constraint list produces a validation on this column, backed by a hidden sheet and
			// a name, both called TYPE.
			type.setConstraint(new String[] { "甲", "乙" });
			List<HeadCol> cols = Arrays.asList(id, type, new HeadCol("AMT", "金额"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			export(out, cols, HeadStyleEnum.twoRow);
			return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		}
	}

	@Test
	public void headersListsAndRows() throws Exception {
		XSSFWorkbook wb = new Rows(new Object[] { "1", "甲", 3.5 }, new Object[] { "2", "乙", 4.0 }).export();
		Sheet s = wb.getSheet("Sheet0");
		// Row 0 holds the column keys, row 1 holds the names, and data starts at row 2.
		assertEquals("TYPE", s.getRow(0).getCell(1).getStringCellValue());
		assertEquals("类型", s.getRow(1).getCell(1).getStringCellValue());
		assertEquals("乙", s.getRow(3).getCell(1).getStringCellValue());
		assertEquals(3.5, s.getRow(2).getCell(2).getNumericCellValue(), 0);
		assertEquals("0.00", s.getRow(2).getCell(2).getCellStyle().getDataFormatString());
		assertTrue(s.isColumnHidden(0));
		assertEquals(1, s.getDataValidations().size());
		assertTrue(wb.isSheetHidden(wb.getSheetIndex("TYPE")));
		// The name refers to the two list values in column A of the hidden sheet.
		assertEquals("TYPE!$A$1:$A$2", wb.getName("TYPE").getRefersToFormula());

		// With no rows, the data sheet and the list sheet still exist, and the last row index is
		// 2.
		wb = new Rows().export();
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals(2, wb.getSheet("Sheet0").getLastRowNum());
	}
}
