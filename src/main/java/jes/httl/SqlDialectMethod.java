/*
 * Template helpers that emit SQL fragments as text. nvl passes a field and a default to the
 * dialect helper. codeMapping turns the detail rows of a code mapping stored in
 * owl_code_mapping_detail into a CASE expression over one to four condition fields. Row values are
 * spliced into the SQL text verbatim, with each plain condition value wrapped in single quotes.
 */
package jes.httl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jes.exception.JesRuntimeException;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.FuncJdbcUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 
 * @Description: sql方言方法类
 */
public class SqlDialectMethod {

    private static final Logger LOG = LoggerFactory.getLogger(SqlDialectMethod.class);
    
    /**
     * A blank default becomes the SQL empty-string literal, so nvl("NAME", null) passes '' to the
     * dialect helper.
     */
    public static String nvl(String field,String nullValue) {
    	if(StringUtil.isBlank(nullValue))
    		nullValue = "''";
        return FuncJdbcUtil.nvl(field,nullValue);
    }
    
    /**
     * The fixed-arity overloads for one to four condition fields all route to baseCodeMapping,
     * where the first field is the main one.
     */
    public static String codeMapping(String cmId, String field) {
        return baseCodeMapping(cmId, field);
    }

    public static String codeMapping(String cmId, String field, String field1) {
        return baseCodeMapping(cmId, field, field1);
    }

    public static String codeMapping(String cmId, String field, String field1, String field2) {
        return baseCodeMapping(cmId, field, field1, field2);
    }

    public static String codeMapping(String cmId, String field, String field1, String field2, String field3) {
        return baseCodeMapping(cmId, field, field1, field2, field3);
    }

    /**
     * Both checks log and throw JesRuntimeException: no detail rows for cmId, or no fields at all.
     * The query runs before the field check.
     */
    private static String baseCodeMapping(String cmId, String... fields) {
        String sql = "select * from owl_code_mapping_detail where CM_ID=?";
        List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[] { cmId });
        if (CollectionUtils.isEmpty(list)) {
            String msg = "码值映射【" + cmId + "】未定义";
            LOG.error(msg);
            throw new JesRuntimeException(msg);
        }
        if (0 == fields.length) {
            String msg = "码值映射【" + cmId + "】条件字段不能为空";
            LOG.error(msg);
            throw new JesRuntimeException(msg);
        }
        // 默认值(else)项排到最后
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // A row counts as the default only when both PARAM_EXT and PARAM_VALUE are blank.
                // Collections.sort is stable, so defaults move to the end and other rows keep
                // their query order, which puts ELSE after every WHEN.
                boolean d1 = StringUtil.isBlank((String) o1.get("PARAM_EXT")) && StringUtil.isBlank((String) o1.get("PARAM_VALUE"));
                boolean d2 = StringUtil.isBlank((String) o2.get("PARAM_EXT")) && StringUtil.isBlank((String) o2.get("PARAM_VALUE"));
                if (d1 && !d2) {
                    return 1;
                }
                if (d2 && !d1) {
                    return -1;
                }
                return 0;
            }
        });
        String field = fields[0];
        StringBuilder sb = new StringBuilder(" case");
        // Example with fields (T): a row with PARAM_VALUE A and RETURN_VALUE 1, plus a default row
        // with RETURN_VALUE 0, give " case when T='A' then 1 else 0 end ". RETURN_VALUE is
        // appended unquoted, so it must already be a SQL literal or expression.
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            String pe = (String) map.get("PARAM_EXT");
            // A non-blank PARAM_EXT is written right after when exactly as stored, and nothing
            // else from that row is added, so it must hold the whole branch text.
            if (StringUtil.isBlank(pe)) {
                String p = (String) map.get("PARAM_VALUE");
                String v = (String) map.get("RETURN_VALUE");
                // A blank PARAM_VALUE here means the row is the default, so it becomes the else
                // branch.
                if (StringUtil.isBlank(p)) {
                    sb.append(" else ").append(v);
                } else {
                    sb.append(" when ");
                    // 第一个条件字段为必有项
                    sb.append(field).append("='").append(p).append("'");
                    // 最多3个条件及接下来的字段必须为V_X字段
                    int maxParamSize = 3;
                    List<Map<String, String>> pList = new ArrayList<Map<String, String>>(maxParamSize);
                    for (int j = 0; j < maxParamSize; j++) {
                        // Extra conditions come from columns V1 to V3; V1 pairs with fields[1], V2
                        // with fields[2] and so on, and a missing field falls back to the first
                        // field. With fields (A,B) and V1=x, V3=z this adds "and B='x' and A='z'".
                        String pn = (String) map.get("V"+(j + 1));
                        if (StringUtil.isNotBlank(pn)) {
                            String f;
                            if (j + 1 < fields.length) {
                                f = fields[j + 1];
                            } else {
                                f = field;
                            }
                            pList.add(MapUtil.mapAnyString("key", f, "val", pn));
                        }
                    }
                    for (Map<String, String> m : pList) {
                        sb.append(" and ").append(m.get("key")).append("='").append(m.get("val")).append("'");
                    }
                    sb.append(" then ").append(v);
                }
            }else{
            	// 直接使用扩展条件表达式
            	sb.append(" when ").append(pe);
            }
        }
        // The closing end finishes the CASE; the leading and trailing spaces let the fragment sit
        // between other SQL tokens.
        sb.append(" end ");
        return sb.toString();
    }
}
