package jes.utils;

import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;

public class FuncJdbcUtil {

	/**
	 * Returns an SQL fragment, not a value. val is pasted in as written, so pass a column or an
	 * expression.
	 */
	public static String length(DBType dbType,String val){
		if(DBType.sqlserver.equals(dbType)){
			return " len("+val+") ";
		}else{
			return " length("+val+") ";
		}
	}
	/**
	 * 计算字符串长度 sqlserve len()  mysql ,ora  length()
	 * @param val
	 * @return
	 */
	public static String length(String val){
		return length(JdbcSupportDAO.getDbType(),val);
	}
	/**
	 * 截取一个子字符串
	 */
	public static String substr(String val,String start,String len){
		if(DBType.sqlserver.equals(JdbcSupportDAO.getDbType())){
			return " SUBSTRING("+val+","+start+","+len+") ";
		}else{
			return " SUBSTR("+val+","+start+","+len+") ";
		}
	}
	/**
	 * 子字符串，出处位置
	 * @param val
	 * @param subStr 子串
	 * @param position 从1开始
	 * @return
	 */
	public static String indexOf(String val,String subStr,int position){
		// SQL Server's charindex takes the substring first, while instr takes it second. position
		// is 1-based in both.
		if(DBType.sqlserver.equals(JdbcSupportDAO.getDbType())){
			return " charindex("+subStr+","+val+","+position+") ";
		}else{
			return " instr("+val+","+subStr+","+position+") ";
		}

	}
	/**
	 * 如果columnName is null ，返回 val,否则返回 columnName本身
	 * @param columnName
	 * @param val
	 * @return
	 */
	public static String nvl(DBType dbType,String columnName,String val){
		// MySQL uses IFNULL and SQL Server uses ISNULL. Every other type falls back to NVL.
		if(DBType.sqlserver.equals(dbType)){
			return " ISNULL("+columnName+","+val+") ";
		}else if(DBType.mysql.equals(dbType)){
			return " IFNULL("+columnName+","+val+")";
		}else{
			return " NVL("+columnName+","+val+") ";
		}
	}
	/**
	 * nvl
	 * 如果columnName is null ，返回 val,否则返回 columnName本身
	 * @param columnName
	 * @param val
	 * @return
	 */
	public static String nvl(String columnName,String val){
		return nvl(JdbcSupportDAO.getDbType(),columnName,val);
	}
	/**
	 * 字符串连接
	 * @param args
	 * @return
	 */
	public static String concat(String...args){
		return concat(JdbcSupportDAO.getDbType(),args);
	}
	/**
	 * 字符串连接
	 * @param dbType 数据库类型
	 * @param args 要连接的字段多个
	 * @return
	 */
	public static String concat(DBType dbType,String...args){
		StringBuffer sb=new StringBuffer();

		if (DBType.mysql.equals(dbType))
		{
			sb.append("concat(");
		}

		// Each argument is preceded by the separator (or followed by a comma for MySQL), and the
		// extra one is trimmed below.
		for (String arg : args)
		{
			if (DBType.sqlserver.equals(dbType))
			{
				sb.append(" + ").append(arg);
			}
			else if (DBType.mysql.equals(dbType))
			{
				sb.append(arg).append(",");
			}
			else
			{
				sb.append(" || ").append(arg);
			}
		}
		
		// Strips the leading separator: " + a + b" loses " +" to give " a + b", and " || a || b"
		// loses " ||" to give " a || b".
		if (DBType.sqlserver.equals(dbType))
		{
			sb.delete(0, 2);
		}
		else if (DBType.mysql.equals(dbType))
		{
			// Drops the trailing comma, so "concat(a,b," becomes "concat(a,b)".
			sb.delete(sb.length()-1, sb.length());
			sb.append(")");
		}
		else
		{
			sb.delete(0, 3);
		}

		return sb.toString();
	}
}
