/*
 * Turns tabular data (a list of maps, or the rows of one or more SQL queries run through the
 * shared JdbcTemplate) into streaming .xlsx workbooks, which go to an HTTP response or to a file.
 * Each export writes a bold, centered title row and then data rows, putting strings in text-format
 * cells and parsing other values as numbers in General-format cells. When a sheet reaches its row
 * limit, the whole workbook is written to a uniquely named temp file under the export directory
 * and the sheet is replaced by a fresh one. writeResponse then sends either the in-memory workbook
 * as one .xlsx or every temp file zipped, deleting each temp file once it is zipped. Response
 * exports report failures to the browser as an escaped alert script, and exports that own their
 * workbook dispose it in a finally block.
 */
package jes.subsystem.s;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import jes.exception.JesRuntimeException;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import jes.utils.DownloadUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;
import jes.utils.SvgGenerator;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Excel导出服务,主要用来实现通用的Excel导出
 * 
 */
@Service
public class ExcelExportService {

    /**
     * Data rows per sheet before a split. Data rows are numbered from 1, under the title at row 0,
     * so a full sheet holds rows 0 through 60001.
     */
    private final static int SINGLE_SHEET_ROWS = 60001;

    private final static Logger logger = Logger.getLogger(ExcelExportService.class);

    /**
     * Temp files are addressed by plain concatenation of this directory with a bare file name, so
     * the trailing separator here is required.
     */
    private final static String EXPORT_PATH_NAME = FileUtil.TEMP_PATH_NAME + File.separator + "export" + File.separator;
    
    
    static{
        // Runs once at class load. mkdir creates only this last directory level, so FileUtil's
        // temp directory must already exist for this to succeed.
        File file = new File(EXPORT_PATH_NAME);
        if(!file.exists()){
            file.mkdir();
        }
    }
    
    /**
     * Scans the workbook's styles and reuses the first one whose font is bold and whose alignment
     * is centered, so repeated makeTitle2 calls share one style instead of adding one per call.
     * Only those two properties are checked, so a style made by makeTitle also matches. Any other
     * settings on a matched style are reused as they are.
     */
    private XSSFCellStyle createTitleStyle(SXSSFWorkbook wb){
        //查找可复用的标题格式
        for(int i = 0; i < wb.getNumCellStyles(); i++){
            if(wb.getFontAt(wb.getCellStyleAt(i).getFontIndex()).getBold() //同时满足样式要求标题要求加粗,居中对其
                    && wb.getCellStyleAt(i).getAlignmentEnum().equals(HorizontalAlignment.CENTER)){
                return (XSSFCellStyle) wb.getCellStyleAt(i);//能找到就返回
            }
        }
        //找不到就创建
        XSSFCellStyle headstyle = (XSSFCellStyle) wb.createCellStyle();
        Font headfont = wb.createFont();
        headfont.setBold(true);
        headstyle.setFont(headfont); //粗体
        headstyle.setAlignment(HorizontalAlignment.CENTER); //居中
        return headstyle;
    }
    
    /**
     * Returns the first existing style whose data format string is "@", Excel's text format, and
     * creates one only when none is found. Text-format cells keep strings such as "007" as typed
     * instead of turning them into numbers.
     */
    private XSSFCellStyle createTextStyle(SXSSFWorkbook wb){
        //查找可复用的文本格式
        for(int i = 0; i < wb.getNumCellStyles(); i++){
            if("@".equals(wb.getCellStyleAt(i).getDataFormatString())){
                return (XSSFCellStyle) wb.getCellStyleAt(i);//能找到就返回
            }
        }
      //找不到就创建
        XSSFCellStyle style = (XSSFCellStyle) wb.createCellStyle();
        XSSFDataFormat fmt = (XSSFDataFormat) wb.createDataFormat();      
        style.setDataFormat(fmt.getFormat("@")); //文本格式
        return style;
    }
    
    /**
     * Same reuse scan as createTextStyle, but for the "General" format. A new workbook's default
     * style normally carries General, so the scan usually returns that default rather than
     * creating a style.
     */
    private XSSFCellStyle createGeneralStyle(SXSSFWorkbook wb){
        //查找可复用的常规格式
        for(int i = 0; i < wb.getNumCellStyles(); i++){
            if("General".equals(wb.getCellStyleAt(i).getDataFormatString())){
                return (XSSFCellStyle) wb.getCellStyleAt(i);//能找到就返回
            }
        }
      //找不到就创建
        XSSFCellStyle style = (XSSFCellStyle) wb.createCellStyle();
        XSSFDataFormat fmt = (XSSFDataFormat) wb.createDataFormat();
        style.setDataFormat(fmt.getFormat("General"));
        return style;
    }
    
    /**
     * For each sheet, takes the column count from row 1, the first data row. If that row is
     * absent, getRow returns null and the caught exception falls back to 10 columns. That also
     * happens when a streaming sheet has already flushed row 1 to disk. A sheet that does not
     * track columns for auto-sizing throws on each column; each failure is logged as a warning and
     * the loop goes on.
     */
    private void autoSizeColumn(SXSSFWorkbook wb) {
        Iterator<Sheet> i = wb.sheetIterator();
        while(i.hasNext()){
            Sheet s = i.next();
            short lastCellNum;
            try{
                // getLastCellNum is one past the last cell index, so it equals the column count.
                // An empty row gives -1 and so no iterations.
                lastCellNum = s.getRow(1).getLastCellNum();
            }catch(Exception e){//第二行没数据,也有可能<2
                lastCellNum = 10;
            }
            for(int j = 0;j < lastCellNum;j++){
                try{
                    s.autoSizeColumn(j);
                }catch(Exception e){
                    logger.warn("该workbook不支持自动设置列宽.",e);
                }
            }
        }
    }
    
    /**
     * Same export, with no charts appended.
     */
    public void export(final List<Map<String, Object>> datas,final HttpServletResponse response ,final String fileName
            ,final List<String> titleNames,final List<String> titleFields){
        export(datas,response,fileName,titleNames,titleFields,null);
    }
    
    /**
     * Title names come from titleNames, or from the first map's key set when titleNames is null.
     * In that case datas must not be empty: get(0) then throws, and the exception ends in the
     * alert handler below. The key-set order, and so the column order, is whatever the map
     * implementation iterates.
     */
    public void export(final List<Map<String, Object>> datas,final HttpServletResponse response ,final String fileName
            ,final List<String> titleNames,final List<String> titleFields, List<String> chartSVGs) {
        final SXSSFWorkbook wb = new SXSSFWorkbook();
        final List<String> tempFileNames = new ArrayList<String> ();
        //数据写入Excel
        try {
            List<String> list;
            if(titleNames == null){
                list = new ArrayList<String>();
                list.addAll(datas.get(0).keySet());
            }
            else
                list = titleNames;
            SXSSFSheet sheet = wb.createSheet();
            sheet.trackAllColumnsForAutoSizing();
            XSSFCellStyle textStyle = createTextStyle(wb);
            XSSFCellStyle generalStyle = createGeneralStyle(wb);
            // The title row is row 0. When titleFields is empty, these same title names also act
            // as the map keys for each column, so titles and keys must then match.
            makeTitle(list, sheet);
            int rows = 0;
            for (Map<String, Object> map : datas) {
                rows++;
                SXSSFRow r =  sheet.createRow(rows);
                // Values for each column are looked up by title name. A null or missing value
                // becomes "", which setCellValue writes as text.
                if(CollectionUtils.isEmpty(titleFields)){
                    for (int c = 0; c < list.size(); c++) {
                        SXSSFCell cell = r.createCell(c);
                        Object value = map.get(list.get(c)) == null? "" : map.get(list.get(c));
                        setCellValue(textStyle, generalStyle, cell, value);
                    }
                }
                else{
                    // With titleFields given, the columns follow titleFields in order, and the
                    // title list only supplies row 0. The two lists are matched by position.
                    int c = 0;
                    for (String titleId : titleFields) {
                        SXSSFCell cell = r.createCell(c++);
                        Object value = map.get(titleId) == null? "" : map.get(titleId);
                        setCellValue(textStyle, generalStyle, cell, value);
                    }
                }
                // Split example with 130000 maps: row 60001 writes temp file 1 and starts a new
                // sheet. The counter reaches 60001 again at map 120002, which writes file 2. The
                // remaining 9998 rows become file 3 through the check after the loop.
                if(rows == SINGLE_SHEET_ROWS){
                    writeWorkbook(wb, tempFileNames);
                    // Only one sheet exists here, so index 0 is the full one. The new sheet gets
                    // the title again at row 0, and the counter restarts so the next data row is
                    // row 1.
                    wb.removeSheetAt(0);
                    sheet = wb.createSheet();
                    sheet.trackAllColumnsForAutoSizing();
                    rows = 0;
                    makeTitle(list, sheet);
                }
            }
            // The last partial sheet is written out only when a split has already happened. With
            // no split, nothing goes to disk and writeResponse streams the in-memory workbook. If
            // the data ends exactly on the limit, rows is 0 and the title-only fresh sheet is not
            // written.
            if(rows > 0 && tempFileNames.size() > 0){
                writeWorkbook(wb, tempFileNames);
            }
        // -----添加图片到 Excel 中
            if(chartSVGs!=null && chartSVGs.size()>0){
                // Charts are stacked below the last data row of the current sheet, each spanning
                // columns 0 to 5 and ten rows. With 3 data rows, the first chart's anchor runs
                // from row 4 to row 13. rows then becomes 13, so the second chart runs from row 14
                // to row 23.
                Drawing drawing = sheet.createDrawingPatriarch();
                short startCol = 0;
                short endcol = 5;
                for (String pic : chartSVGs) {
                    ByteArrayOutputStream svgByte = SvgGenerator.svgByteArrayOutputStream(pic);
                    XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0,startCol,rows+1,endcol,rows+10);
                    rows= rows+10;
                    drawing.createPicture(anchor, wb.addPicture(svgByte.toByteArray(), Workbook.PICTURE_TYPE_JPEG));
                }   
            }
        //图表导入excel结束
            autoSizeColumn(wb);
            // writeResponse decides between one .xlsx and a zip based on whether any temp files
            // were written.
            writeResponse(response, fileName, wb, tempFileNames);
        } catch (Exception e) {
          // The response is switched to HTML and the escaped exception message is shown in an
          // alert before the window is closed.
          response.setContentType( "text/html;charset=UTF-8");//返回类型  
            logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)",e);
            try {
                response.getWriter().println("<script>alert('生成文件失败.失败原因："
                        + escapeScript(e.getMessage()) + "');window.close();</script>");
                response.flushBuffer();            
            } catch (IOException e1) {
              logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)",e1);
            }
        }finally{
            try {
                // dispose deletes the streaming workbook's own temp files for flushed rows. Its
                // exceptions are swallowed so they cannot hide the outcome of the export.
                wb.dispose();
            } catch (Exception ex) {
                //NOP
            }
        }
    }

    /**
     * 字符串按文本格式写入，其他值按常规格式转为数值写入
     */
    private void setCellValue(XSSFCellStyle textStyle,
            XSSFCellStyle generalStyle, SXSSFCell cell, Object value) {
        // The value is first turned into text. Any non-String value is then parsed as a double, so
        // Integer 42 becomes "42" and then 42.0 in a General cell. If the text of a non-String
        // value is not a number, parseDouble throws NumberFormatException and the export goes to
        // its error handler.
        String textValue = StringUtil.convertToStr(value);
        if (value instanceof String) {
            cell.setCellStyle(textStyle);
            cell.setCellValue((String) value);
        } else {
            cell.setCellStyle(generalStyle);
            cell.setCellValue(Double.parseDouble(textValue));
        }
    }
    /* 简单导出 不支持字典、不支持多表头
     */
    public void exportWithIcon(final List<Map<String, Object>> datas,final HttpServletResponse response ,final String fileName
            ,final List<String> titleNames,final List<String> titleFields, List<String> iconCols)
            {   
      // Builds rows like the list export above, except that columns named in iconCols get a PNG
      // image instead of a value. iconCols must not be null, since contains is called on it for
      // every cell. An icon column's value must be a byte[] of PNG data, and its cell itself stays
      // empty.
      SXSSFWorkbook wb = new SXSSFWorkbook();
        final List<String> tempFileNames = new ArrayList<String> ();
        try {
            List<String> colNameList;
            if(titleNames == null){
                colNameList = new ArrayList<String>();
                colNameList.addAll(datas.get(0).keySet());
            }
            else 
                colNameList = titleNames;
            SXSSFSheet sheet = wb.createSheet(); //表
            sheet.trackAllColumnsForAutoSizing(); //允许重设列宽大小，默认不允许
            makeTitle(colNameList, sheet); //从第1行起生成标题
            XSSFCellStyle textStyle = createTextStyle(wb);
            XSSFCellStyle generalStyle = createGeneralStyle(wb);
            int rows = 0;
            for (Map<String, Object> map : datas) {    //从第2行起生成表体
                rows++;
                SXSSFRow r =  sheet.createRow(rows);
                if(CollectionUtils.isEmpty(titleFields)){ 
                    for (int c = 0; c < colNameList.size(); c++) {  //列    
                        SXSSFCell cell = r.createCell(c);
                        if(!iconCols.contains(colNameList.get(c))){
                            Object value = map.get(colNameList.get(c)) == null? "" : map.get(colNameList.get(c));
                            setCellValue(textStyle, generalStyle, cell, value);
                        }else{
                            // createDrawingPatriarch returns the sheet's existing drawing once one
                            // exists, so all icons on a sheet share it. The anchor fixes only the
                            // image's top-left corner at this cell, and resize then gives the
                            // picture its natural size from that corner.
                            Drawing drawing = sheet.createDrawingPatriarch();
                            ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
                            anchor.setCol1(cell.getColumnIndex());
                            anchor.setRow1(cell.getRowIndex());
                            // A value that is null or is not a byte[] throws here, and the
                            // exception is caught by the handler at the end of the method.
                            Picture pict = drawing.createPicture(anchor, wb.addPicture((byte[])map.get(colNameList.get(c)), Workbook.PICTURE_TYPE_PNG));
                            pict.resize();
                        }            
                    }
                }
                else{
                    int c = 0;
                    for (String titleId : titleFields) {
                        SXSSFCell cell = r.createCell(c++);
                        if(!iconCols.contains(titleId)){
                            Object value = map.get(titleId) == null? "" : map.get(titleId);
                            setCellValue(textStyle, generalStyle, cell, value);
                        }else{
                            Drawing drawing = sheet.createDrawingPatriarch();
                            ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
                            anchor.setCol1(cell.getColumnIndex());
                            anchor.setRow1(cell.getRowIndex());
                            Picture pict = drawing.createPicture(anchor, wb.addPicture((byte[])map.get(titleId), Workbook.PICTURE_TYPE_PNG));
                            pict.resize();
                        }
                    }
                }
                if(rows == SINGLE_SHEET_ROWS){ //达到60001行写入文件,清空
                    writeWorkbook(wb, tempFileNames);
                    wb.removeSheetAt(0); //移除已写入的sheet
                    sheet = wb.createSheet();
                    sheet.trackAllColumnsForAutoSizing();
                    rows = 0;
                    makeTitle(colNameList, sheet);
                }
            }
            if(rows > 0 && tempFileNames.size() > 0){
                writeWorkbook(wb, tempFileNames);
            }
            autoSizeColumn(wb);
            writeResponse(response, fileName, wb, tempFileNames);
        } catch (Exception e) {
          response.setContentType( "text/html;charset=UTF-8");
            try {
                response.getWriter().println("<script>alert('生成文件失败.失败原因："
                        + escapeScript(e.getMessage()) + "');window.close();</script>");
                response.flushBuffer();            
            } catch (IOException e1) {
              logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)",e1);
            }
        }finally{
            try {
                wb.dispose();
            } catch (Exception ex) {
                //NOP
            }
        }
    }
    /**
     * 合并导出excel文件，如果没有拆分出临时文件直接写到response，如果有，那么压缩后在写入到response
     * @param wb
     * @param response
     * @param fileName
     * @param tempFileNames
     */
    public void writeResponse(HttpServletResponse response, String fileName, Workbook wb
            , List<String> tempFileNames) {
        
        // No temp file means all rows fit in the in-memory workbook, sent as a single .xlsx. Otherwise
        // every part, the last one included, is a temp file and they are zipped as fileName.1.xlsx,
        // fileName.2.xlsx and so on.
        if(tempFileNames.isEmpty()){
            try {
                DownloadUtil.makeResponseHeader(response, fileName + ".xlsx");
                wb.write(response.getOutputStream());
            } catch (IOException e) {
                logger.error("导出数据失败：",e);
            }
        }else{
            // The zip wraps the response stream, and each part becomes one entry, in the order the
            // parts were written.
            ZipOutputStream zos = null;
            try {
                DownloadUtil.makeResponseHeader(response, fileName + ".zip");
                zos = new ZipOutputStream(response.getOutputStream());
            } catch (IOException e) {
                logger.error("导出数据失败：",e);
            }
            for(int i = 0; i < tempFileNames.size(); i++){
                // Entry names number the parts from 1. For fileName "report" with three temp
                // files, they are report.1.xlsx, report.2.xlsx and report.3.xlsx.
                ZipEntry zipEntry = new ZipEntry(fileName + "." + (i + 1) + ".xlsx");
                // writeZipEntry deletes each temp file after copying it, whether or not the copy
                // succeeded.
                writeZipEntry(tempFileNames.get(i), zos, zipEntry);
            }
            try {
                // Closing the zip writes its central directory. Without it the archive sent to the
                // client would be incomplete.
                zos.flush();
                zos.close();
            } catch (IOException e) {
                logger.error("导出数据失败：",e);
            }
        }
    }
    
    /**
     * Same SQL export, with no dictionary translation.
     */
    public void export(String sql, final HttpServletResponse response, final String fileName,
            final List<String> titleNames, final List<String> titleFields) {
        export(sql, response, fileName,titleNames,titleFields,null);
    }
    
    /**
     * 导出的excel文件，单个sheet达到60001行时写入临时文件，有多个临时文件时压缩后导出
     * @param sql
     * @param response
     * @param fileName
     * @param titleNames
     * @param titleFields
     * @param dictionary
     */
    public void export(String sql, final HttpServletResponse response,
                final String fileName,final List<String> titleNames,
                    final List<String> titleFields, final Map<String, Map<String, Map<String, String>>> dictionary) {
        // The overload below takes ownership of this workbook and disposes it.
        SXSSFWorkbook wb = new SXSSFWorkbook();
        export(wb,sql, response,fileName,titleNames,titleFields, dictionary);
    }
    
    /**
     * Writes one query into the caller's workbook as a named sheet and leaves writing and
     * disposing to the caller. The limit passed is the format's maximum row count. The overflow
     * guard in the private export throws two rows earlier, so no split or temp file happens and
     * the returned list is dropped. titleRowCount 2 puts a hidden row of field names at row 0 and
     * the titles at row 1, with data from row 2. With 1 the titles are at row 0, and with 0 there
     * is no title row.
     */
    public void exportSingleSheet(final SXSSFWorkbook wb,String sql,final List<String> titleNames,
                final List<String> titleFields, final Map<String, Map<String, Map<String, String>>> dictionary,String sheetName,int titleRowCount) throws JesRuntimeException{
        Assert.notNull(wb);
        // Assert throws IllegalArgumentException when wb is null or titleRowCount is outside 0 to
        // 2.
        Assert.isTrue(titleRowCount<3 && titleRowCount>=0);
        export(wb, sql, titleNames, titleFields, dictionary, wb.getSpreadsheetVersion().getMaxRows(), sheetName,titleRowCount);
    }
    
    /**
    * 使用指定的workbook导出，超出单sheet行数限制后会转成压缩
    * @param wb
    * @param sql
    * @param response
    * @param fileName
    * @param titleNames
    * @param titleFields
    * @param dictionary 字典
    */
    public void export(final SXSSFWorkbook wb,String sql,final HttpServletResponse response,
           final String fileName,final List<String> titleNames,
           final List<String> titleFields, final Map<String, Map<String, Map<String, String>>> dictionary) {
        try {
            // A count of 1 puts the title at row 0 with data from row 1, the same layout as the
            // list exports, and splits at SINGLE_SHEET_ROWS.
            final List<String> tempFileNames = export(wb, sql, titleNames, titleFields, dictionary, SINGLE_SHEET_ROWS, null,1);
            writeResponse(response, fileName, wb, tempFileNames);
        } catch (Exception e) {
            response.setContentType( "text/html;charset=UTF-8");
            try {
                response.getWriter().println("<script>alert('生成文件失败.失败原因："
                        + escapeScript(e.getMessage()) + "');window.close();</script>");
                response.flushBuffer();            
            } catch (IOException e1) {
                logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)",e1);
            }
        } finally {
            try {
                // The workbook is disposed even when the caller supplied it, so it cannot be
                // reused after this call.
                wb.dispose();
            } catch (Exception e) {
                //NOP
            }
        }
    }

    /**
     * 执行sql语句中，如果行数达到maxSheetRows，则将本sheet写入临时文件
     * 最后返回生成的文件名
     * 如果sheetName没有指定，则使用默认sheet名
     * @param sql
     * @param titleNames
     * @param titleFields
     * @param dictionary
     * @param maxSheetRows
     * @param sheetName
     * @param wb
     * @return
     */
    private List<String> export(final SXSSFWorkbook wb, String sql,
            final List<String> titleNames, final List<String> titleFields,
            final Map<String, Map<String, Map<String, String>>> dictionary,
            final int maxSheetRows, final String sheetName,final int titleRowCount) {
    // Streams the query into the workbook and returns the temp files written on splits. When
    // extraction or the query fails, the failure is logged and thrown.
    try {
        // The extractor runs once over the whole ResultSet, and the temp file names it returns
        // become this method's result.
        List<String> fileNames = JdbcSupportDAO.getJdbcTemplate().query(sql,
                new ResultSetExtractor<List<String>>() {
            @Override
            public List<String> extractData(ResultSet rs)
                    throws SQLException, DataAccessException {
                try {
                    // A null sheetName lets POI choose its default sheet name.
                    SXSSFSheet sheet = sheetName != null ? wb
                            .createSheet(sheetName) : wb
                            .createSheet();
                    sheet.trackAllColumnsForAutoSizing();
                    List<String> tempFileNames = new ArrayList<String>();
                    List<String> list = new ArrayList<String>();
                    // With two title rows, row 0 gets titleFields, or the column labels when
                    // titleFields is null, and is hidden. The list is then cleared so it can be
                    // reused for the visible titles.
                    if(titleRowCount==2){
                        makeDefaultTitle(titleFields, rs, list);
                        makeTitle2(list, sheet,0);
                        sheet.getRow(0).setHidden(true);
                        list.clear();
                    }
                    // The list now holds the visible titles: titleNames, or the column labels when
                    // titleNames is null. It is filled even when titleRowCount is 0, because with
                    // no titleFields its size sets how many columns are read.
                    makeDefaultTitle(titleNames, rs, list);
                    if(titleRowCount > 0){
                        makeTitle2(list, sheet, titleRowCount-1);
                    }
                    int rows = 0;
                    XSSFCellStyle textStyle = createTextStyle(wb);
                    XSSFCellStyle generalStyle = createGeneralStyle(wb);
                    // Starting one below titleRowCount makes the first data row titleRowCount
                    // itself. Counts of 0, 1 and 2 put the first data row at row 0, 1 and 2.
                    rows = titleRowCount-1;
                    while (rs.next()) {
                        rows++;
                        SXSSFRow r = sheet.createRow(rows);
                        if(CollectionUtils.isEmpty(titleFields)){
                            for (int c = 0; c < list.size(); c++) {
                                SXSSFCell cell = r.createCell(c);
                                // Columns are read by position 1 to list.size(), so titles are
                                // matched to query columns by position. The list must not be
                                // longer than the query's column count.
                                Object value = rs.getObject(c + 1) == null? "" : rs.getObject(c + 1);
                                setCellValue(textStyle, generalStyle, cell, value);
                            }
                        }
                        else{
                            int c = 0;
                            for (String titleId : titleFields) {                            
                                SXSSFCell cell = r.createCell(c++);
                                // dictionary maps a field name to the raw column text and then to
                                // an entry whose "value" key holds the text to show. With
                                // {"status": {"1": {"value": "Active"}}} and a status of "1", the
                                // cell shows "Active". That text is written without the text
                                // style. If any level of the lookup is missing, the raw value is
                                // written through setCellValue.
                                if (dictionary != null
                                        && dictionary.containsKey(titleId)
                                        && rs.getString(titleId) != null
                                        && dictionary.get(titleId).get(rs.getString(titleId)) != null) {
                                    String value = dictionary.get(titleId)
                                            .get(rs.getString(titleId)).get(
                                                    "value");
                                    cell.setCellValue(value);
                                } else {
                                    Object value = rs.getObject(titleId) == null? "" : rs.getObject(titleId);
                                    setCellValue(textStyle, generalStyle, cell, value);
                                }
                            }
                        }
                        // The export stops two rows short of the format's maximum rows. The
                        // exception is logged below and thrown on to the caller.
                        if(rows >= wb.getSpreadsheetVersion().getMaxRows()-2){//防止溢出错误
                            throw new JesRuntimeException("Too large sheet be create!");
                        }
                        // After a split the counter restarts at 0, and the replacement sheet has
                        // POI's default name and one bold title row at row 0 built from the
                        // visible titles. This happens whatever titleRowCount and sheetName were.
                        if (rows == maxSheetRows) {
                            ExcelExportService.this.writeWorkbook(wb, tempFileNames);
                            wb.removeSheetAt(0);
                            sheet = wb.createSheet();
                            sheet.trackAllColumnsForAutoSizing();
                            rows = 0;
                            // excel从第1行开始开始添加
                            makeTitle(list, sheet);
                        }
                    }

                    if (rows > 0 && tempFileNames.size() > 0) {
                        ExcelExportService.this.writeWorkbook(wb, tempFileNames);
                    }
                    // Every sheet in the workbook is auto-sized, including sheets added by earlier
                    // calls on the same workbook.
                    ExcelExportService.this.autoSizeColumn(wb);
                    return tempFileNames;
                } catch (Exception e) {
                    logger.error("export：",e);
                    // The original exception is kept as the cause. Its message also becomes the
                    // text shown in the caller's alert.
                    throw new JesRuntimeException(e.getMessage(), e);
                }
            }

            // Appends to the list without clearing it. A null titleFields gives the query's column
            // labels, which are aliases where the SQL sets them, in select order. Otherwise the
            // given names are copied in.
            private void makeDefaultTitle(final List<String> titleFields,
                    ResultSet rs, List<String> list) throws SQLException {
                if (titleFields == null) {
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        list.add(md.getColumnLabel(i));
                    }
                } else {
                    list.addAll(titleFields);
                }
            }
        });
        return fileNames;
    } catch (DataAccessException e) {
        // The SQL text is logged at warning level with the failure, then the exception is rethrown
        // to the caller's handler.
        logger.warn(sql,e);
        throw e;
    }
        
    }

    /**
     * * 多sheet导出
     * @param sqls
     * @param response
     * @param fileName
     * @param sheetNames
     * @param titleNamesList
     * @param titleFieldsList
     * @param dictionary
     */
    public void export(String[] sqls,final HttpServletResponse response,
            final String fileName,List<String> sheetNames,
            final List<List<String>> titleNamesList, final List<List<String>> titleFieldsList, final Map<String, Map<String, Map<String, String>>> dictionary) {
        // sqls, sheetNames, titleNamesList and titleFieldsList are read in parallel by index. Each
        // list needs at least sqls.length entries, or get throws and the alert handler runs. Each
        // query fills its own sheet in one shared workbook, and one temp file list is shared by
        // every query.
        SXSSFWorkbook wb = new SXSSFWorkbook();
        final List<String> tempFileNames = new ArrayList<String> ();
       try {
        for(int s = 0;s < sqls.length;s++){
        String sql = sqls[s];
        final String sheetName = sheetNames.get(s);
        final List<String> titleNames = titleNamesList.get(s);
        final List<String> titleFields = titleFieldsList.get(s);
        JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor<Object> () {
            @Override
            public Object extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                List<String> list;
                if(titleNames == null){
                    list = new ArrayList<String>();
                    ResultSetMetaData md = rs.getMetaData();
                    for(int i = 1; i <= md.getColumnCount(); i++)
                        list.add(md.getColumnLabel(i));
                }
                else 
                    list = titleNames;
                // Sheet names must be unique within a workbook, and POI throws
                // IllegalArgumentException for a repeated name.
                SXSSFSheet sheet = wb.createSheet(sheetName); //表
                //excel从第1行开始开始添加
                makeTitle(list, sheet); //从第1行起生成标题
                XSSFCellStyle textStyle = createTextStyle(wb);
                XSSFCellStyle generalStyle = createGeneralStyle(wb);
                int rows = 0;
                while (rs.next()){
                    rows++;
                    SXSSFRow r =  sheet.createRow(rows);
                    if(CollectionUtils.isEmpty(titleFields)){
                        for (int c = 0; c < list.size(); c++) {
                            SXSSFCell cell = r.createCell(c);
                            Object value = rs.getObject(c + 1) == null? "" : rs.getObject(c + 1);
                            setCellValue(textStyle, generalStyle, cell, value);
                        }
                    }
                    else{
                        int c = 0;
                        for (String titleId : titleFields) {                            
                            SXSSFCell cell = r.createCell(c++);
                            if(dictionary != null && dictionary.containsKey(titleId)
                                    && rs.getString(titleId) != null
                                    && dictionary.get(titleId).get(rs.getString(titleId)) != null){
                                String value = dictionary.get(titleId).get(rs.getString(titleId)).get("value");
                                cell.setCellValue(value);
                            }
                            else{
                                Object value = rs.getObject(titleId) == null? "" : rs.getObject(titleId);
                                setCellValue(textStyle, generalStyle, cell, value);
                            }
                        }
                    }
                    // A split removes the current sheet and recreates a sheet with the same name.
                    if(rows == SINGLE_SHEET_ROWS){ //达到60001行写入文件,清空
                        // The whole workbook is written, so each temp file also holds the finished
                        // sheets of earlier queries.
                        writeWorkbook(wb, tempFileNames);
                        // Earlier queries' sheets may come before this one, so its index is looked
                        // up rather than assumed to be 0. The replacement is added last, reusing
                        // the name freed by the removal.
                        wb.removeSheetAt(wb.getSheetIndex(sheet)); //移除已写入的sheet
                        sheet = wb.createSheet(sheetName);
                        rows = 0;
                        makeTitle(list, sheet);
                    }
                }
                // tempFileNames is shared, so once any query has split, every later query that
                // leaves rows also writes its workbook as a further part when it finishes.
                if(rows > 0 && tempFileNames.size() > 0){
                    writeWorkbook(wb, tempFileNames);
                }
                
                // The extractor's result is not used. Sheets and temp files are the only output.
                return null;
            }
        });
        }
            autoSizeColumn(wb);
            writeResponse(response, fileName, wb, tempFileNames);
        } catch (Exception e) {
            response.setContentType( "text/html;charset=UTF-8");
            try {
                response.getWriter().println("<script>alert('生成文件失败.失败原因："
                        + escapeScript(e.getMessage()) + "');window.close();</script>");
                response.flushBuffer();            
            } catch (IOException e1) {
              logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)",e1);
            }
        }finally{
            try {
                wb.dispose();
            } catch (Exception ex) {
                //NOP
            }
        }
    }
    
    /**
     * The random UUID with its hyphens removed gives a 32-character hex name, so concurrent
     * exports do not collide in the shared directory.
     */
    public void writeWorkbook(Workbook wb, List<String> tempFileNames) {
        String tempName = UUID.randomUUID().toString().replace("-", "");
        writeWorkbook(wb, tempFileNames, tempName);
    }

    /**
     * The whole workbook, with all of its current sheets, is written to the export directory. The
     * name is added to the list only after the write succeeds. On failure the error is logged and
     * the list is unchanged, so that part is left out of the result.
     */
    public void writeWorkbook(Workbook wb, List<String> tempFileNames, String fileName) {
        String tempName = fileName + ".xlsx";
        try {
            FileOutputStream fos = new FileOutputStream(EXPORT_PATH_NAME + tempName);
            wb.write(fos);
            tempFileNames.add(tempName);
            fos.close();
        } catch (Exception e) {
            logger.error("数据导出写入临时文件失败：",e);
        }
    }
    
    /**
     * The entry is opened before the temp file, then the file's bytes are copied into it. The
     * finally block deletes the temp file whether or not the copy worked. The entry is finished by
     * the next putNextEntry or by closing the zip.
     */
    public void writeZipEntry(String tempName, ZipOutputStream zos, ZipEntry zipEntry) {
        FileInputStream fin = null;
        File f = new File(EXPORT_PATH_NAME + tempName);
        try {
            zos.putNextEntry(zipEntry);
            fin = new FileInputStream(f);
            IOUtil.copy(fin, zos);
        } catch (FileNotFoundException e) {
            logger.error("数据导出读取临时文件失败：",e);
        } catch (IOException e) {
            logger.error("数据导出压缩临时文件失败：",e);
        } finally{
            IOUtil.closeQuietly(fin);
            FileUtil.deleteQuietly(f);
        }
    }
    
    /**
     * Same steps as the overload above, for the JDK's java.util.zip stream and entry types.
     */
    public void writeZipEntry(String tempName, java.util.zip.ZipOutputStream zos, java.util.zip.ZipEntry zipEntry) {
        FileInputStream fin = null;
        File f = new File(EXPORT_PATH_NAME + tempName);
        try {
            zos.putNextEntry(zipEntry);
            fin = new FileInputStream(f);
            IOUtil.copy(fin, zos);
        } catch (FileNotFoundException e) {
            logger.error("数据导出读取临时文件失败：",e);
        } catch (IOException e) {
            logger.error("数据导出压缩临时文件失败：",e);
        } finally{
            IOUtil.closeQuietly(fin);
            FileUtil.deleteQuietly(f);
        }
    }
    
  /**
   * 导出列表数据
   */
    public void export(List<Map<String,Object>> datas,HttpServletResponse response,String fileName){
        // Titles come from the first map's keys. A null fileName is joined as the text "null", so
        // the download would be named null.xlsx or null.zip.
        export(datas,response,fileName,null,null);
    }
 
    public void export(List<Map<String,Object>> datas,HttpServletResponse response){
        export(datas,response,null,null,null);
    }
 
  /**
   * 导出SQL语句查询结果数据
   * @param sql 执行的SQL语句
   */
    public void export(String sql,HttpServletResponse response,String fileName){
        // Columns and titles come from the query's column labels, and no dictionary is applied.
        export(sql,response,fileName,null,null);
    }

    public void export(String sql,HttpServletResponse response){
        export(sql,response,null,null,null);
    } 

  //样式封装为函数进行调用，避免重复出现相同操作代码
  public void makeTitle2(List<String> list, SXSSFSheet sheet, int rowNumber){
    CellStyle headstyle = createTitleStyle(sheet.getWorkbook());
    SXSSFRow rowCaption =  sheet.createRow(rowNumber); //在指定行生成标题
    for(int c = 0; c < list.size(); c++){
        SXSSFCell cell = rowCaption.createCell(c);
        cell.setCellValue(new XSSFRichTextString(StringUtil.nvl(list.get(c))));
        cell.setCellStyle(headstyle);
    }
    
  }
    
  //在第1行生成加粗居中的标题
  public void makeTitle(List<String> list, SXSSFSheet sheet){
      // Unlike makeTitle2, this creates a new style and font on every call, so each split adds one
      // more of each to the workbook. The title row is always row 0.
      CellStyle headstyle = sheet.getWorkbook().createCellStyle();
      Font headfont = sheet.getWorkbook().createFont();
      headfont.setBold(true);
      headstyle.setFont(headfont); //粗体
      headstyle.setAlignment(HorizontalAlignment.CENTER); //居中
      SXSSFRow rowCaption =  sheet.createRow(0); //从第1行起生成标题
          for(int c = 0; c < list.size(); c++){
              SXSSFCell cell = rowCaption.createCell(c);
              cell.setCellValue(new XSSFRichTextString(StringUtil.nvl(list.get(c))));
              cell.setCellStyle(headstyle);
          }
   }
  
  //与exportWithIcon功能一致，但写入到文件并返回文件名，不回写response，多个文件时采用zip压缩
  public String getWorkbook(List<Map<String,Object>> datas, String fileName,final List<String> titleNames, final List<String> titleFields, List<String> iconCols){
      // Returns fileName, a path without extension, on success and null on failure. The output is
      // fileName.xlsx when there is one part and fileName.zip when there are several. iconCols
      // must not be null, and icon values must be PNG bytes.
      SXSSFWorkbook wb = new SXSSFWorkbook();
      final List<String> tempFileNames = new ArrayList<String> ();
      try {
          List<String> colNameList;
          if(titleNames == null){
              colNameList = new ArrayList<String>();
              colNameList.addAll(datas.get(0).keySet());
          }
          else colNameList = titleNames;
          SXSSFSheet sheet = wb.createSheet(); //表
          sheet.trackAllColumnsForAutoSizing(); //允许重设列宽大小，默认不允许
          makeTitle(colNameList, sheet); //从第1行起生成标题
          XSSFCellStyle textStyle = createTextStyle(wb);
          XSSFCellStyle generalStyle = createGeneralStyle(wb);
          int rows = 0;
          for (Map<String, Object> map : datas) {    //从第2行起生成表体
              rows++;
              SXSSFRow r =  sheet.createRow(rows);
              if(CollectionUtils.isEmpty(titleFields)){ 
                  for (int c = 0; c < colNameList.size(); c++) {  //列    
                      SXSSFCell cell = r.createCell(c);
                      if(!iconCols.contains(colNameList.get(c))){
                          Object value = map.get(colNameList.get(c)) == null? "" : map.get(colNameList.get(c));
                          setCellValue(textStyle, generalStyle, cell, value);
                      }else{
                          Drawing drawing = sheet.createDrawingPatriarch();
                          ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
                          anchor.setCol1(cell.getColumnIndex());
                          anchor.setRow1(cell.getRowIndex());
                          Picture pict = drawing.createPicture(anchor, wb.addPicture((byte[])map.get(colNameList.get(c)), Workbook.PICTURE_TYPE_PNG));
                          pict.resize();
                      }            
                  }
              }
              else{
                  int c = 0;
                  for (String titleId : titleFields) {
                      SXSSFCell cell = r.createCell(c++);
                      if(!iconCols.contains(titleId)){
                          Object value = map.get(titleId) == null? "" : map.get(titleId);
                          setCellValue(textStyle, generalStyle, cell, value);
                      }else{
                          Drawing drawing = sheet.createDrawingPatriarch();
                          ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
                          anchor.setCol1(cell.getColumnIndex());
                          anchor.setRow1(cell.getRowIndex());
                          Picture pict = drawing.createPicture(anchor, wb.addPicture((byte[])map.get(titleId), Workbook.PICTURE_TYPE_PNG));
                          pict.resize();
                      }
                  }
              }
              if(rows == SINGLE_SHEET_ROWS){ //达到60001行写入文件,清空
                  writeWorkbook(wb, tempFileNames);
                  wb.removeSheetAt(0); //移除已写入的sheet
                  sheet = wb.createSheet();
                  sheet.trackAllColumnsForAutoSizing();
                  rows = 0;
                  //excel从第1行开始开始添加
                  makeTitle(colNameList, sheet);
              }
          }
          // Unlike the response exports, any leftover rows are written even without a split, so a
          // small export still goes through one temp file that is then copied. When the data ends
          // exactly on the limit, rows is 0 and nothing more is written.
          if(rows > 0){
              writeWorkbook(wb, tempFileNames);
          }
      } catch (Exception e) {
          logger.error("excel生成失败", e);
          return null;
      }      finally{
          try {
              wb.dispose();
          } catch (Exception e) {
              //NOP
          }
      }
      //合并tempFileNames内的文件
      
      if(tempFileNames.size() > 1){
          // With several parts, the zip is written to fileName.zip. Entries are named after the
          // temp files, for example a 32-character hex name plus ".xlsx", and the entry names are
          // encoded as GBK. writeZipEntry deletes each temp file after copying it.
          ZipOutputStream zos = null;
          try{
              zos = new ZipOutputStream(new FileOutputStream(fileName + ".zip"));
              zos.setEncoding("GBK");
              for (String name : tempFileNames) {
                  ZipEntry zipEntry = new ZipEntry(name);
                  writeZipEntry(name, zos, zipEntry);
              }
              zos.flush();
          }catch(Exception e){
              return null;
          }finally{
              IOUtil.closeQuietly(zos);
          }
      }
      else {
          //临时文件复制到目标文件中
          FileOutputStream fos = null;
          FileInputStream fin = null;
          // With one part, the temp file is copied to fileName.xlsx and then force-deleted. With
          // no parts, which happens when datas is empty and titleNames is given, fileName.xlsx is
          // created empty and fileName is still returned.
          String tempfile = null;
          try {
              fos = new FileOutputStream(fileName + ".xlsx");
          } catch (FileNotFoundException e) {
              logger.error("导出数据失败：",e);
          }
          try{
              if(tempFileNames.size() == 1 ){
                  tempfile = EXPORT_PATH_NAME + tempFileNames.get(0);
                  fin = new FileInputStream(tempfile);
                  IOUtil.copy(fin, fos);
              }
          }catch(Exception e){
              logger.error("数据导出写入临时文件失败：",e);
          }finally{
              IOUtil.closeQuietly(fin);
              IOUtil.closeQuietly(fos);
              if (tempfile != null) {
                  try {
                      FileUtil.forceDelete(new File(tempfile));
                  } catch (IOException e) {
                      //NOP
                  }
              }
          }
      }
      // The caller adds the extension: .zip when more than one part was written, otherwise .xlsx.
      return fileName;
    }

  //转义写入脚本字符串中的内容，防止脚本注入
  private static String escapeScript(String text){
      // String.valueOf turns a null message into "null". Backslashes are escaped first so the
      // backslashes added after them are not doubled. Quotes and line breaks are escaped to keep
      // the single-quoted script string intact. The angle brackets become \x3c and \x3e, so a
      // message such as a'b</script> comes out as a\'b\x3c/script\x3e and cannot close the script
      // element.
      return String.valueOf(text)
              .replace("\\", "\\\\")
              .replace("'", "\\'")
              .replace("\"", "\\\"")
              .replace("\r", "\\r")
              .replace("\n", "\\n")
              .replace("<", "\\x3c")
              .replace(">", "\\x3e");
  }
}
