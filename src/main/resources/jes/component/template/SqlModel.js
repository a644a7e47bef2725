#set(String sql, Object[] ps)
document.write("<table>" + $!{encodeJson(sqlGrid(sql, ps))} + "</table>");
