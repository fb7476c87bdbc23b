/*
 * Describes a table in a FROM or JOIN position. Its SQL text is built only from fullyQualifiedName
 * and the optional alias.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.from;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Database;

/**
 * 功能描述: 表，库名.schema.表名 和别名
 */
public class TableField implements FromField {

    private Database database;

    private String schemaName;

    private String tableName;

    /**
     * Must be set before toSql or toSqlNoAlias, because both of them print it exactly as given.
     */
    private String fullyQualifiedName;

    private Alias alias;

    public void setDatabase(Database database) {
        this.database = database;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setFullyQualifiedName(String fullyQualifiedName) {
        this.fullyQualifiedName = fullyQualifiedName;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    @Override
    public String toSql() {
        // The alias is written as a bare name after one space, without AS: "db.t1" with alias b
        // gives "db.t1 b".
        return toSqlNoAlias() + (alias != null ? " " + alias.getName() : "");
    }

    @Override
    public String toSqlNoAlias() {
        return fullyQualifiedName;
    }
}
