package jes.tools.sql;

import java.util.LinkedList;
import java.util.List;

import jes.pub.runtime.DBType;
import jes.tools.TwoValues;

/**
 * Builds an UPDATE that takes new values from another table joined by relaClauses, with optional
 * filters on either side.
 */
public class UpdateByOtherTableSqlBuilder extends AbstractSqlBuilder {
    private String targetTable;
    private String sourceTable;
    private RelaTypeEnum relaType;
    private String relaClauses;
    private String targetTableFilter;
    private String sourceTableFilter;
    /**
     * Each entry pairs a target column expression with the source expression that feeds it.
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

    /**
     * Creates the list lazily on first append, so getSetClauses returns null until something is
     * added or set.
     */
    public UpdateByOtherTableSqlBuilder appendSetClauses(TwoValues<String, String> setClauses) {
        if(this.setClauses==null){
            this.setClauses = new LinkedList<>();
        }
        this.setClauses.add(setClauses);
        return this;
    }
    /**
     * Replaces the whole list, including any entries added earlier by appendSetClauses.
     */
    public UpdateByOtherTableSqlBuilder setSetClauses(List<TwoValues<String, String>> setClauses) {
        this.setClauses = setClauses;
        return this;
    }
    /**
     * Placeholder template for a multi-column Oracle update; the AND- and WHERE- prefixes mark
     * filters that bring their own keyword only when present.
     */
    private  String oracleTemplate="UPDATE ${targetTable} SET (${leftSetClauses}) =  (SELECT ${rightSetClauses} FROM ${sourceTable} WHERE ${relaClauses}  ${AND-sourceTableFilter})   ${WHERE-targetTableFilter}";

    @Override
    public String toSql() {
        // Always returns null; neither the template nor the stored fields are used to render SQL
        // here.
        return null;
    }
}
