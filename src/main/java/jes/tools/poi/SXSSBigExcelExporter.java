/*
 * Streams rows from a subclass's `fetchRow` into an SXSSF workbook. A new sheet "SheetN" starts
 * whenever the row index reaches `PAGE_SIZE`. Each data sheet gets header rows, hidden columns and
 * dropdown validations. Every column with a constraint also gets a hidden sheet named by its key
 * that holds the allowed values, plus a workbook Name that the validations refer to. `export`
 * writes the workbook, closes the stream and the workbook, then disposes SXSSF temporary files.
 */
package jes.tools.poi;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.utils.IOUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SXSSBigExcelExporter {
	private final static Logger LOG = LoggerFactory.getLogger(SXSSBigExcelExporter.class);
	
	private final static String STYLE_OF_HEADER="header";
	/**
	 * Number of rows SXSSF keeps in memory before flushing older rows to temporary files.
	 */
	public final static int ROW_ACCESS_WINDOW_SIZE=10000;
	/**
	 * Row index that marks a full sheet; header rows count toward it, so a sheet with a one-row
	 * header holds 999,999 data rows.
	 */
	public final static int PAGE_SIZE=1000000;
	
	/**
	 * Styles keyed by column key, plus "header"; `setRowValue` applies them per column.
	 */
	private Map<String,CellStyle> styles=new HashMap<String,CellStyle>();
	
	/**
	 * @return 一行数据，没有更多数据时返回null
	 */
	protected abstract CellValue[] fetchRow();
	
	/**
	 * A subclass may put a "header" entry here to replace the default header style built in
	 * `generate`.
	 */
	protected abstract void createStyles(Workbook workbook,Map<String,CellStyle> styles);
	
	public void export(OutputStream out,List<HeadCol> headCols,HeadStyleEnum generateHead){
		Workbook workbook = generate(headCols,generateHead);
		try {
			workbook.write(out);
		} catch (IOException e) {
			LOG.error("",e);
		}finally {
			IOUtil.closeQuietly(out);
			IOUtil.closeQuietly(workbook);
			// The cast holds because `generate` always builds an `SXSSFWorkbook`; `dispose`
			// removes its temporary files.
			if (null != workbook) {
				((SXSSFWorkbook) workbook).dispose();
			}
		}
	}
	
	public Workbook generate(List<HeadCol> headCols,HeadStyleEnum generateHead) {
		Workbook workbook = new SXSSFWorkbook(ROW_ACCESS_WINDOW_SIZE);
		createStyles(workbook, styles);
		//创建表头样式
		if (!styles.containsKey(STYLE_OF_HEADER)) {
			CellStyle style = workbook.createCellStyle();
			Font headerFont = workbook.createFont();
			headerFont.setFontName("黑体");
			headerFont.setBold(true);
			headerFont.setFontHeightInPoints((short) 10);
			style.setAlignment(HorizontalAlignment.CENTER);
			style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			style.setFont(headerFont);
			styles.put(STYLE_OF_HEADER, style);
		}
		
		// A row is fetched before each sheet is created, so data that ends exactly at a page
		// boundary does not leave an empty extra sheet.
		boolean nextFlag=true;
		int sheetCount=0;
		while(nextFlag){
			CellValue[] cellValues = fetchRow();
			if(null==cellValues){
				nextFlag=false;
				break;
			}
			Sheet sheet = workbook.createSheet("Sheet"+sheetCount);
			sheetCount++;
			int rowNum=createHead(sheet,headCols,generateHead);
			setValidationData(sheet,headCols,rowNum);
			rowNum=setRowValue(sheet,rowNum,cellValues,headCols);
			// A sheet filled by its first row moves on to a new sheet instead of entering the
			// inner loop.
			if (rowNum==PAGE_SIZE) continue;
			while(true){
				CellValue[] cvs = fetchRow();
				if(null==cvs){
					nextFlag=false;
					break;
				}
				rowNum=setRowValue(sheet,rowNum,cvs,headCols);
				if(rowNum==PAGE_SIZE) break;
			}
		}
		
		// With no rows, one sheet still gets the header, the validations and an empty styled row.
		if(sheetCount==0){
			Sheet sheet = workbook.createSheet("Sheet"+sheetCount);
			sheetCount++;
			int rowNum=createHead(sheet,headCols,generateHead);
			setValidationData(sheet,headCols,rowNum);
			createNullRow(sheet,rowNum,headCols);
		}
		
		// Hidden constraint sheets are appended after the data sheets, so their first index is
		// `sheetCount`.
		createRefersSheet(workbook,headCols,sheetCount);
		return workbook;
	}

	private int createHead(Sheet sheet,List<HeadCol> headCols,HeadStyleEnum generateHead) {
		int rowNum=0;
		// Produces 0, 1 or 2 header rows: `twoRow` writes keys, then values; `oneRow` writes
		// values only. The returned count is the first data row index.
		if (!generateHead.equals(HeadStyleEnum.none) && headCols != null &&headCols.size() > 0) {
			Row row = sheet.createRow(rowNum);
			rowNum++;
			CellStyle cellStyle = styles.get(STYLE_OF_HEADER);  
			if(generateHead.equals(HeadStyleEnum.twoRow)){
				for (int i = 0; i < headCols.size(); i++) {
					HeadCol headCol = headCols.get(i);
					Cell cell = row.createCell(i);
					cell.setCellStyle(cellStyle);
					cell.setCellValue(headCol.getKey());
				}
				row = sheet.createRow(rowNum);
				rowNum++;
			}
			for (int i = 0; i < headCols.size(); i++) {
				Cell cell = row.createCell(i);
				cell.setCellStyle(cellStyle);
				cell.setCellValue(headCols.get(i).getValue());
			}
		}
		// Hidden columns are applied even when no header is written.
		for (int i = 0; headCols != null && i < headCols.size(); i++) {
			HeadCol headCol = headCols.get(i);
			if (headCol.isHidden()) {
				sheet.setColumnHidden(i, true);
			}
		}
		return rowNum;
	}
	
	private void setValidationData(Sheet sheet,List<HeadCol> headCols,int rowNum) {
		for (int i = 0; i < headCols.size(); i++) {
			HeadCol headCol = headCols.get(i);
			String[] constraint= headCol.getConstraint();
			if(null!=constraint){
				String colId=headCol.getKey();
				// The range is inclusive and covers column i from the first data row through row
				// `PAGE_SIZE`; with a one-row header, that is rows 1 to 1,000,000.
				CellRangeAddressList regions=new CellRangeAddressList(rowNum,PAGE_SIZE,i,i);
				DataValidationHelper helper = sheet.getDataValidationHelper();
				// The list formula is the column key, which resolves through the Name created in
				// `createRefersSheet`.
				DataValidationConstraint dvc=helper.createFormulaListConstraint(colId);
				DataValidation dv=helper.createValidation(dvc, regions);
				dv.setSuppressDropDownArrow(true);
				dv.setShowErrorBox(true);
				sheet.addValidationData(dv);
			}
		}
	}

	private int createRefersSheet(Workbook workbook,List<HeadCol> headCols,int sheetCount) {
		for (int i = 0; i < headCols.size(); i++) {
			HeadCol headCol = headCols.get(i);
			String[] constraint= headCol.getConstraint();
			if(null!=constraint){
				String colId=headCol.getKey();
				Sheet hideSheet=workbook.createSheet(colId);
				// Sheets are appended in order, so index `sheetCount` is the one just created;
				// with two data sheets, the first constraint sheet is index 2.
				workbook.setSheetHidden(sheetCount, true);
				for(int r=0;r<constraint.length;r++){
					Row row=hideSheet.createRow(r);
					Cell cell=row.createCell(0);
					cell.setCellValue(constraint[r]);
				}
				Name name=workbook.createName();
				name.setNameName(colId);
				if(constraint.length>0){
					// For key "sex" with three values, this gives "sex!$A$1:$A$3"; an empty
					// constraint leaves the Name without a reference.
					name.setRefersToFormula(colId+"!$A$1:$A$"+constraint.length);
				}else{
					LOG.warn("{}  loast constraint info,for example dictionary.",colId);
				}
				sheetCount++;
			}
		}
		return sheetCount;
	}
	
	/**
	 * Leaves `rowNum` unchanged, since nothing follows this row.
	 */
	private int createNullRow(Sheet sheet,int rowNum,List<HeadCol> headCols) {
		Row row = sheet.createRow(rowNum);
		for (int i = 0; i < headCols.size(); i++) {
			Cell cell = row.createCell(i);
			HeadCol headCol = headCols.get(i);
			CellStyle cellStyle = styles.get(headCol.getKey());  
			if(null!=cellStyle)cell.setCellStyle(cellStyle);
		}
		return rowNum;
	}
	
	/**
	 * Cells are matched to `headCols` by position, so `headCols` needs at least
	 * `cellValues.length` entries. Returns the next row index.
	 */
	public int setRowValue(Sheet sheet,int rowNum,CellValue[] cellValues,List<HeadCol> headCols) {
		Row row = sheet.createRow(rowNum);
		for (int i = 0; i < cellValues.length; i++) {
			CellValue cv = cellValues[i];
			Cell cell = row.createCell(i);
			HeadCol headCol = headCols.get(i);
			CellStyle cellStyle = styles.get(headCol.getKey());  
			if(null!=cellStyle)cell.setCellStyle(cellStyle);
			// Only numeric values are written as numbers; every other type is written as text.
			switch(cv.getType()){
			case numeric: cell.setCellValue(cv.numeric);break;
			default: cell.setCellValue(cv.string);break;
			}
		}
		rowNum++;
		return rowNum;
	}
	
	/**
	 * Selects how many header rows `createHead` writes.
	 */
	protected enum HeadStyleEnum{
		none,
		oneRow,
		twoRow;
	}
	
	/**
	 * Inner non-static class, so each instance needs an enclosing exporter. `key` names the column
	 * style, the validation Name and the hidden sheet; `value` is the header text.
	 */
	public class HeadCol {
		private String key;
		private String value;
		private boolean hidden = false;
		/**
		 * When null, the column gets no validation; otherwise these values fill the hidden list
		 * sheet.
		 */
		private String[] constraint;

		public HeadCol(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean isHidden() {
			return hidden;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public String[] getConstraint() {
			return constraint;
		}

		public void setConstraint(String[] constraint) {
			this.constraint = constraint;
		}

	}
	
	protected enum CellType{
		string,numeric;
	}

	/**
	 * Only the field that matches `cellType` is read when writing the cell.
	 */
	public class CellValue{
		double numeric=0;
		String string=null;
		
		private CellType cellType;
		
		CellType getType(){
			return cellType;
		}
		
		public CellValue(double numeric){
			this.numeric=numeric;
			this.cellType=CellType.numeric;
		}
		
		public CellValue(String string){
			this.string=string;
			this.cellType=CellType.string;
		}
	}
}
