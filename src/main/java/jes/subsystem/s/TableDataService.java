/*
 * Exports one database table to an XML document and imports such a document back as row-by-row
 * upserts. On export, download sets attachment headers and writes the document built by
 * exportTableDate. That method looks up primary keys through getTableKey and writes each row as a
 * RECORD element. Each RECORD holds a KEY element with the key columns as attributes, BLOB
 * elements for large-object columns and one child element per other column. On import,
 * importTableDate parses the XML and splits each RECORD into key, field and large-object maps.
 * executeSql then selects by key, updates or inserts, and writes large objects last through
 * JdbcUtil.blobUpdate.
 */
package jes.subsystem.s;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.DBType;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;
import jes.utils.third.Base64;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * 表数据导入导出
 *
 */
@Service
public class TableDataService {
    private final Logger logger = Logger.getLogger(TableDataService.class);

    private final String TABLENAME = "TABLENAME";//xml中表信息节点名称
    private final String ATTRIBUTENAME = "NAME";//xml中表信息节点属性名称
    private final String DATA = "RECORD";//xml中数据信息节点的名称
    /**
     * This element name is used for every large-object column, including CLOB and TEXT; its TYPE
     * attribute tells them apart.
     */
    private final String BLOB = "BLOB";//xml中clob数据节点的名称
    /**
     * Entries are upper case and the metadata type name is upper-cased before lookup, so a column
     * typed "text" still matches.
     */
    private final List<String> CLOB = ListUtil.makeList(new String[]{"CLOB", "BLOB", "LONGBLOB", "MEDIUMBLOB", "TEXT"});//转成clob保存在xml中的数据类型
    /**
     * Accepts one identifier or a schema-qualified name with a single dot: "hr.emp" passes, while
     * "a.b.c", names with spaces and quoted names do not.
     */
    private static final Pattern NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?$");//导入文件中的表名和字段名

    /**
     * 导出数据库表数据
     *
     * @param tableName
     * @param query
     * @return
     */
    public Document exportTableDate(final String tableName, String query) {
        Document document = DocumentHelper.createDocument();// 创建文档
        // A bare condition such as "id > 5" becomes " where id > 5". The WHERE test is a
        // case-insensitive substring check, so any text containing WHERE is used unchanged. An
        // empty query adds nothing, and a null query throws NullPointerException at toUpperCase.
        if (!"".equals(query) && !query.toUpperCase().contains("WHERE")) {
            query = " where " + query;
        }
        //查询数据
        final Element root = document.addElement(TABLENAME);
        //表名保存到xml中
        root.addAttribute(ATTRIBUTENAME, tableName);
        // The table name is also stored as the root NAME attribute, which import reads to choose
        // its target table.
        String sql = "select * from " + tableName + " " + query;

        // Keys are fetched once per export; if the lookup fails, getTableKey logs the error and
        // the list may be empty, so key columns then go out as ordinary column elements.
        final List<String> keys = getTableKey(tableName);
        JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor() {
            @Override
            public Object extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                // Metadata is read once, and the 1-based loop below follows JDBC column numbering.
                ResultSetMetaData md = rs.getMetaData();
                int count = md.getColumnCount();
                while (rs.next()) {
                    Element element = root.addElement(DATA);
                    // KEY is added to every record even when the table has no primary key, so
                    // import always finds the element, possibly with no attributes.
                    Element keyElement = element.addElement("KEY");
                    for (int i = 1; i <= count; i++) {
                        String columnName = md.getColumnName(i);

                        // The column-name match against the primary-key list is exact and
                        // case-sensitive; matched columns go only into KEY and skip the branches
                        // below.
                        if (null != keys && keys.size() > 0
                                && keys.contains(columnName)) {
                            keyElement.addAttribute(columnName,
                                    objectToString(rs.getObject(columnName)));
                            continue;
                        }

                        if (CLOB.contains(md.getColumnTypeName(i).toUpperCase())) {
                            Element clobElement = element.addElement(BLOB);
                            clobElement.addAttribute(ATTRIBUTENAME, columnName);
                            // TEXT is recorded as CLOB, while other large-object types keep their
                            // metadata type name.
                            clobElement.addAttribute("TYPE", "TEXT".equalsIgnoreCase(md.getColumnTypeName(i)) ? "CLOB" : md.getColumnTypeName(i));
                            // The two-argument objectToString turns binary content into Base64
                            // text, so CDATA holds printable data.
                            clobElement.addCDATA(objectToString(
                                    rs.getObject(columnName),
                                    md.getColumnTypeName(i)));
                        } else {
                            // A SQL NULL becomes the text "null" through String.valueOf, which
                            // import skips when building its maps.
                            Element colElement = element.addElement(columnName);
                            colElement.addCDATA(objectToString(rs
                                    .getObject(columnName)));
                        }
                    }
                }

                // The extractor fills the document through the captured root element, so its own
                // return value carries nothing.
                return null;
            }
        });
        return document;
    }

    /*
     * 获取表的主键字段
     *
     */
    private List<String> getTableKey(String tableName) {
        //获取联接
        List<String> keys = new ArrayList<String>();
        Connection cn = null;
        ResultSet rs = null;
        try {
            // This connection is taken directly from the data source and is closed in the finally
            // block, apart from connections managed by JdbcTemplate.
            cn = JdbcSupportDAO.getJdbcTemplate().getDataSource()
                    .getConnection();
            JdbcSupportDAO.getDatabaseInfo();
            // The name case sent to getPrimaryKeys depends on the database: "Emp" is looked up as
            // "emp" on MySQL and as "EMP" elsewhere. Other databases also pass the current catalog
            // and the configured schema.
            if (DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
                rs = cn.getMetaData().getPrimaryKeys(null, null,
                        tableName.toLowerCase());
            } else if (DBType.db2.equals(JdbcSupportDAO.getDbType())
                    || DBType.sqlserver.equals(JdbcSupportDAO.getDbType())) {
                rs = cn.getMetaData().getPrimaryKeys(null, null,
                        tableName.toUpperCase());
            } else {
                rs = cn.getMetaData().getPrimaryKeys(cn.getCatalog(),
                        JdbcSupportDAO.getDatabaseInfo().getSchema(),
                        tableName.toUpperCase());
            }

            while (rs.next()) {
                // COLUMN_NAME is the standard column of the getPrimaryKeys result set.
                keys.add(rs.getString("COLUMN_NAME"));
            }

        } catch (SQLException e) {
            // Errors are logged and whatever keys were collected so far are returned, so export
            // goes on.
            logger.error("数据连接异常", e);
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeConnection(cn);
        }

        return keys;
    }

    /**
     * 导入数据库表数据
     *
     * @param in 获取的文件流
     * @return
     */
    public EasyResult4FormSubmit importTableDate(InputStream in) {
        //读取流组装成document
        Document document = null;
        SAXReader reader = new SAXReader();
        //禁止DOCTYPE声明，防止外部实体注入
        try {
            // If the parser rejects this feature, the failure is only logged and parsing proceeds
            // without it.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            logger.error("禁用DTD失败", e);
        }
        String tableName = "";
        Element root;
        try {
            // A missing NAME attribute leaves tableName null, and name() rejects it when the first
            // SQL is built.
            document = reader.read(in);
            root = document.getRootElement();
            //获取表名
            tableName = root.attributeValue(ATTRIBUTENAME);
        } catch (DocumentException e) {
            logger.error("读取流失败", e);

            // Unparseable input returns failure before any database work.
            return new EasyResult4FormSubmit(false, "读取流失败");
        }

        //list<map>循环形式(list 的长度 为数据库的行数，map固定为2 ，一个存储键值：name+value，另一个存储字段值：name+value)
        List<Element> fieldValueElements = root.elements();
        // A failed record only clears this flag; the loop goes on with later records, and no
        // transaction spans records.
        boolean success = true;

        for (Element fieldValueElement : fieldValueElements) {
            // Each large-object map holds the NAME and TYPE attributes plus the element text under
            // VALUE.
            List<Map<String, String>> blobMaps = new ArrayList<Map<String, String>>();

            Element keyElement = fieldValueElement.element("KEY");
            List<Element> blobElements = fieldValueElement.elements(BLOB);

            for (Element blobElement : blobElements) {
                Map<String, String> map = getValueFromXml(blobElement);
                // VALUE is put after the attributes, so it replaces any attribute also named
                // VALUE.
                map.put("VALUE", blobElement.getText());

                blobMaps.add(map);
            }

            try {
                // Update or insert failures come back as RuntimeException. So do invalid names
                // from name() and a NullPointerException when a record has no KEY element; each
                // marks the import as partial.
                executeSql(tableName, getValueFromXml(keyElement),
                        getFieldValueFromXml(fieldValueElement), blobMaps);
            } catch (RuntimeException e) {
                // executeSql has logged the failed row
                success = false;
            }
        }

        return new EasyResult4FormSubmit(success, success ? "执行成功" : "部分数据导入失败");
    }

    /*
     * 将xml节点数据转换成Map
     */
    private Map<String, String> getValueFromXml(Element keyElement) {
        Map<String, String> map = new HashMap<String, String>();

        List<Attribute> attributes = keyElement.attributes();
        for (Attribute attribute : attributes) {
            String value = attribute.getValue();
            // Export writes null keys as "null", so such key columns and empty ones are left out
            // of the WHERE clause entirely.
            if ("null".equalsIgnoreCase(value) || "".equals(value)) {
                continue;
            }

            map.put(attribute.getName(), value);
        }

        return map;
    }

    /*
     * 执行数据库操作,原有的数据根据key更新，没有的插入
     */
    private void executeSql(String tableName, Map<String, String> keyMap,
                            Map<String, String> fieldMap,
                            List<Map<String, String>> blobMaps) {

        // 查询key值是否存在
        List<Map<String, Object>> queryList = null;
        try {
            // Placeholders and values both follow keyMap's iteration order, which matches because
            // the map is not changed in between. A failing lookup is only logged and leaves
            // queryList null, so the record is inserted.
            queryList = JdbcSupportDAO.getJdbcTemplate().queryForList(
                    getKeySql(tableName, keyMap), keyMap.values().toArray());
        } catch (Exception e) {
            logger.error(keyMap.toString() + "查询失败", e);
        }

        // 存在更新，不存在插入
        if (null != queryList && queryList.size() > 0) {
            try {
                String updateSql = getUpdateSql(tableName, keyMap, fieldMap);

                // getUpdateSql returns null when no non-key, non-null fields exist; the update is
                // then skipped, but large objects are still written.
                if (StringUtil.isNotBlank(updateSql)) {
                    // Values are passed as field values then key values, matching the SET
                    // placeholders followed by the WHERE placeholders.
                    JdbcSupportDAO.getJdbcTemplate().update(updateSql,
                            ArrayUtils.addAll(fieldMap.values().toArray(), keyMap.values().toArray()));
                }
            } catch (Exception e) {
                logger.error(keyMap.toString() + "更新失败", e);
                throw new RuntimeException(e);
            }
        } else {
            try {
                // Key values come first, then field values, matching the column order built by
                // mapToInsertString.
                JdbcSupportDAO.getJdbcTemplate().update(getInsertSql(tableName, keyMap, fieldMap),
                        ArrayUtils.addAll(keyMap.values().toArray(), fieldMap.values().toArray()));
            } catch (Exception e) {
                logger.error(keyMap.toString() + "添加失败", e);
                throw new RuntimeException(e);
            }

        }

        // Large objects are written after the row exists, using the same key condition; exceptions
        // from here are not caught in this method.
        executeUpdateBlob(tableName, keyMap, blobMaps);
    }

    private void executeUpdateBlob(String tableName,
                                   Map<String, String> keyMap, List<Map<String, String>> blobMaps) {
        // One blobUpdate call is made per large-object column, each given the key condition and
        // the key values as parameters.
        for (Map<String, String> blobMap : blobMaps) {
            JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate()
                            .getDataSource(), tableName, mapToConditionString(keyMap),
                    blobMap, keyMap.values().toArray());
        }
    }

    /**
     * Example: key map {ID=7} on table EMP gives "select * from emp where ID = ?".
     */
    private String getKeySql(String tableName, Map<String, String> keyMap) {
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ");
        sql.append(name(tableName).toLowerCase());
        sql.append(" where ");
        sql.append(mapToConditionString(keyMap));
        return sql.toString();
    }

    /*
     * 插入 sql
     */
    private String getInsertSql(String tableName, Map<String, String> keyMap,
                                Map<String, String> fieldMap) {
        // Example: keys {ID} and fields {NAME} give "insert into emp(ID,NAME) values (?,?)".
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ");
        sql.append(name(tableName).toLowerCase() + "(");
        sql.append(mapToInsertString(keyMap, fieldMap));
        sql.append(")");
        return sql.toString();
    }

    /*
     * 更新 sql
     */
    private String getUpdateSql(String tableName, Map<String, String> keyMap,
                                Map<String, String> fieldMap) {
        // Example: "update emp set NAME = ? where ID = ?"; null is returned when there is no SET
        // part.
        StringBuffer sql = new StringBuffer();
        sql.append("update ");
        sql.append(name(tableName).toLowerCase());
        sql.append(" set ");
        String setSql = mapToUpdateString(fieldMap);
        sql.append(setSql);
        sql.append(" where ");
        sql.append(mapToConditionString(keyMap));

        return StringUtil.isBlank(setSql) ? null : sql.toString();
    }

    /*
     * set部分
     */
    private String mapToUpdateString(Map<String, String> fieldMap) {
        StringBuffer sql = new StringBuffer();
        // Each field adds ",col = ?" and substring(1) drops the leading comma; an empty map yields
        // null.
        for (Entry<String, String> entry : fieldMap.entrySet()) {
            sql.append("," + name(entry.getKey()));
            sql.append(" = ?");
        }

        return StringUtil.isBlank(sql.toString()) ? null : sql.substring(1);
    }

    /*
     * where <key values>
     */
    private String mapToConditionString(Map<String, String> keyMap) {
        StringBuffer sql = new StringBuffer();
        // Each key adds " and col = ?", and substring(5) drops the first " and ". An empty key map
        // leaves the buffer empty, so substring(5) throws StringIndexOutOfBoundsException.
        for (Entry<String, String> entry : keyMap.entrySet()) {
            sql.append(" and ");
            sql.append(name(entry.getKey()));
            sql.append(" = ?");
        }
        return sql.substring(5);
    }

    /*
     * 插入字段值对应部分
     */
    private String mapToInsertString(Map<String, String> keyMap,
                                     Map<String, String> fieldMap) {
        // Both buffers grow in the same loops, so the column list and the placeholder list always
        // have equal length.
        StringBuffer field = new StringBuffer();
        StringBuffer fieldValue = new StringBuffer();
        for (Entry<String, String> entry : keyMap.entrySet()) {
            field.append("," + name(entry.getKey()));
            fieldValue.append(",?");
        }
        for (Entry<String, String> entry : fieldMap.entrySet()) {
            field.append("," + name(entry.getKey()));
            fieldValue.append(",?");
        }

        // Returns text such as "ID,NAME) values (?,?"; getInsertSql supplies the opening and
        // closing parentheses.
        return field.substring(1) + ") values (" + fieldValue.substring(1);
    }

    /*
     * 导入文件中的表名或字段名, 只接受普通标识符
     */
    private String name(String name) {
        // Every table and column name from an imported file passes through here; the name is
        // returned unchanged, and only table names are lower-cased by callers.
        if (name == null || !NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("无效的表名或字段名: " + name);
        }
        return name;
    }

    /*
     * 获取数据库字段值
     */
    private Map<String, String> getFieldValueFromXml(Element element) {
        Map<String, String> map = new HashMap<String, String>();

        List<Element> colElements = element.elements();
        for (Element colElement : colElements) {
            // Every child other than BLOB and KEY is treated as a column named after its element.
            // Values of "null" or empty text are skipped, so that column is left unchanged on
            // update and omitted on insert.
            if (colElement.getName().equals(BLOB)
                    || colElement.getName().equals("KEY")) {
                continue;
            }

            String value = colElement.getText();
            if ("null".equalsIgnoreCase(value) || "".equals(value)) {
                continue;
            }

            map.put(colElement.getName(), value);
        }

        return map;
    }

    /**
     * 下载
     *
     * @param response
     */
    public void download(HttpServletResponse response, String tableName, String query) {
        // The file name is the table name plus a timestamp with an .xml suffix.
        response.setContentType("application/octet-stream");
        response.addHeader(
                "Content-Disposition",
                "attachment;filename=" + tableName + "_"
                        + DateUtil.getFullTimeStamp() + ".xml");
        //格式化器
        OutputFormat xmlFormat = new OutputFormat();
        //打印时换行 true 换行，false 不换行
        xmlFormat.setNewlines(true);
        //设置缩进
        xmlFormat.setIndent(true);
        //设置缩进内容(缩进占用的空格个数)
        xmlFormat.setIndent("    ");

        // 指定XML编码
        xmlFormat.setEncoding("UTF-8");

        // 创建XMLWriter对象,指定了写出文件及编码格式
        // 创建要生成的xml
        XMLWriter xmlWriter;
        try {
            // The document is built and written straight into the response stream; close flushes
            // it. I/O errors are only printed, and no error status is set on the response.
            xmlWriter = new XMLWriter(response.getOutputStream(), xmlFormat);

            // 写入数据
            xmlWriter.write(exportTableDate(tableName, query));
            // 关闭流
            xmlWriter.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取数据库字段 对象值 转换成String
     */
    private String objectToString(Object obj) {
        // A null value becomes the four-character text "null".
        return String.valueOf(obj);
    }

    /*
     * 获取数据库字段 对象值 转换成String ,clob则转换成string
     */
    @SuppressWarnings("deprecation")
    private String objectToString(Object obj, String type) {
        // Strings are returned as they are. On MySQL, other values are cast to byte arrays and
        // Base64-encoded. Elsewhere, CLOB is read as text and BLOB is Base64-encoded.
        if (obj instanceof String) {
            return (String) obj;
        } else if (DBType.mysql.equals(JdbcSupportDAO.getDatabaseInfo().getDbType())) {
            return BlobToString((byte[]) obj);
        } else if ("CLOB".equalsIgnoreCase(type)) {
            return ClobToString((Clob) obj);
        } else if ("BLOB".equalsIgnoreCase(type)) {
            return BlobToString((Blob) obj);
        }
        return (String) obj;
    }

    /*
     * clob 转string
     */
    private String ClobToString(Clob clob) {
        Reader is = null;
        // A null CLOB gives an empty string, as does a failure to open its character stream.
        if (null == clob) {
            return "";
        }
        try {
            is = clob.getCharacterStream();
        } catch (SQLException e) {
            logger.error("", e);
            return "";
        }
        BufferedReader br = new BufferedReader(is);
        StringBuffer sb = new StringBuffer();
        try {
            char c;
            // Reads one character at a time until the end-of-stream value, compared after the cast
            // to char; on IOException the text read so far is returned.
            while ((c = (char) br.read()) != (char) -1) {
                sb.append(c);
            }
        } catch (IOException e) {
            logger.error("转化失败", e);
        }
        return sb.toString();
    }

    /*
     * blob 转string
     */
    private String BlobToString(Blob blob) {
        try {
            if (null == blob) {
                return "";
            }

            // JDBC blob positions start at 1, so this reads the whole blob, with its length
            // narrowed to int.
            return BlobToString(blob.getBytes(1, (int) blob.length()));

        } catch (SQLException e) {
            logger.error("转化失败", e);
        }

        return "";
    }

    /*
     * 二进制转string
     */
    private String BlobToString(byte[] blob) {
        // Null and zero-length arrays both give an empty string; any other array gives Base64
        // text.
        if (null != blob && blob.length > 0) {
            return Base64.encode(blob);
        }
        return "";
    }
}
