/*
 * Builds one UPDATE statement that copies values from a source table into rows of a target table
 * matched by a join condition. Callers set the tables, relation, optional filters and column pairs
 * through chaining setters, then call toSql. toSql turns the pairs into clause text, fills a map
 * keyed by the template placeholders and renders the template chosen by dbType: a multi-table JOIN
 * form for mysql, an UPDATE ... FROM ... JOIN form for sqlserver, and a SET (columns) = (SELECT
 * ...) form for every other type.
 */
package jes.tools.sql;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.DBType;
import jes.tools.TwoValues;
import jes.utils.StringUtil;

public class UpdateByOtherTableSqlBuilder extends AbstractSqlBuilder {
    private String targetTable;
    private String sourceTable;
    /**
     * Join kind for the MySQL and SQL Server forms; null means INNER, and the Oracle-style form
     * ignores it.
     */
    private RelaTypeEnum relaType;
    /**
     * Join condition text, placed after ON, or after WHERE in the subquery of the Oracle-style
     * form.
     */
    private String relaClauses;
    private String targetTableFilter;
    private String sourceTableFilter;
    /**
     * Each pair holds the target column in its first value and the source expression in its
     * second.
     */
    private List<TwoValues<String,String>> setClauses;
    public enum RelaTypeEnum{inner,left,right}
    public UpdateByOtherTableSqlBuilder(DBType dbType){
        super(dbType);
    }
    public String getTargetTable() {
        return targetTable;
    }

    public UpdateByOtherTableSqlBuilder setTargetTable(String targetTable) {
        this.targetTable = targetTable;
        return this;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public UpdateByOtherTableSqlBuilder setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
        return this;
    }

    public String getRelaClauses() {
        return relaClauses;
    }

    public RelaTypeEnum getRelaType() {
        return relaType;
    }

    public UpdateByOtherTableSqlBuilder setRelaType(RelaTypeEnum relaType) {
        this.relaType = relaType;
        return this;
    }

    public UpdateByOtherTableSqlBuilder setRelaClauses(String relaClauses) {
        this.relaClauses = relaClauses;
        return this;
    }

    public String getTargetTableFilter() {
        return targetTableFilter;
    }

    public UpdateByOtherTableSqlBuilder setTargetTableFilter(String targetTableFilter) {
        this.targetTableFilter = targetTableFilter;
        return this;
    }

    public String getSourceTableFilter() {
        return sourceTableFilter;
    }

    public UpdateByOtherTableSqlBuilder setSourceTableFilter(String sourceTableFilter) {
        this.sourceTableFilter = sourceTableFilter;
        return this;
    }

    public List<TwoValues<String, String>> getSetClauses() {
        return setClauses;
    }

    public UpdateByOtherTableSqlBuilder appendSetClauses(TwoValues<String, String> setClauses) {
        // The list is created on first append; after setSetClauses, appends go into the list the
        // caller passed.
        if(this.setClauses==null){
            this.setClauses = new LinkedList<>();
        }
        this.setClauses.add(setClauses);
        return this;
    }
    public UpdateByOtherTableSqlBuilder setSetClauses(List<TwoValues<String, String>> setClauses) {
        this.setClauses = setClauses;
        return this;
    }
    /**
     * Example: pairs (t.a, s.x) and (t.b, s.y) give UPDATE t SET (t.a,t.b) = (SELECT s.x,s.y FROM
     * s WHERE ...).
     */
    private  String oracleTemplate="UPDATE ${targetTable} SET (${leftSetClauses}) =  (SELECT ${rightSetClauses} FROM ${sourceTable} WHERE ${relaClauses}  ${AND-sourceTableFilter})   ${WHERE-targetTableFilter}";

    /**
     * MySQL 不支持 SET (a,b) = (SELECT ...), 用多表 UPDATE; relaType 决定 JOIN 方式.
     */
    private  String mysqlTemplate="UPDATE ${targetTable} ${JOIN} ${sourceTable} ON ${relaClauses}  ${AND-sourceTableFilter} SET ${setClauses}  ${WHERE-targetTableFilter}";

    /**
     * SQL Server: UPDATE 目标表(或其别名) SET ... FROM 目标表 JOIN 来源表.
     */
    private  String sqlserverTemplate="UPDATE ${targetAlias} SET ${setClauses} FROM ${targetTable} ${JOIN} ${sourceTable} ON ${relaClauses}  ${AND-sourceTableFilter}  ${WHERE-targetTableFilter}";

    @Override
    public String toSql() {
        Map<String, String> values = new HashMap<String, String>();
        StringBuilder left = new StringBuilder();
        StringBuilder right = new StringBuilder();
        StringBuilder set = new StringBuilder();
        for (TwoValues<String, String> c : setClauses) {
            // No separator before the first pair. Example: (a, x) then (b, y) give left "a,b",
            // right "x,y" and set "a = x,b = y". setClauses must be set or appended before toSql.
            String sep = left.length() == 0 ? "" : ",";
            left.append(sep).append(c.getV1());
            right.append(sep).append(c.getV2());
            set.append(sep).append(c.getV1()).append(" = ").append(c.getV2());
        }
        // The alias is the last whitespace-separated token: "orders o" gives "o", and a bare
        // "orders" gives "orders".
        String[] targetParts = targetTable.trim().split("\\s+");
        values.put("targetTable", targetTable);
        values.put("targetAlias", targetParts[targetParts.length - 1]);
        values.put("sourceTable", sourceTable);
        values.put("relaClauses", relaClauses);
        values.put("leftSetClauses", left.toString());
        values.put("rightSetClauses", right.toString());
        values.put("setClauses", set.toString());
        values.put("JOIN", (relaType == null ? RelaTypeEnum.inner : relaType).name().toUpperCase() + " JOIN");
        // Blank filters drop their keyword too; the spaces left at the end are removed by the
        // final trim.
        values.put("AND-sourceTableFilter", StringUtil.isBlank(sourceTableFilter) ? "" : "AND " + sourceTableFilter);
        values.put("WHERE-targetTableFilter", StringUtil.isBlank(targetTableFilter) ? "" : "WHERE " + targetTableFilter);
        // Any dbType other than mysql or sqlserver, null included, gets the Oracle-style template.
        String template = oracleTemplate;
        if (DBType.mysql.equals(dbType)) {
            template = mysqlTemplate;
        } else if (DBType.sqlserver.equals(dbType)) {
            template = sqlserverTemplate;
        }
        return StringUtil.makeTruthString(template, values).trim();
    }
}
