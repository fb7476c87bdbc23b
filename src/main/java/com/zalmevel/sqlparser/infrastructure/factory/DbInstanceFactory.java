/*
 * Chooses the parser, statement objects and function-conversion table for the current thread from
 * two thread-local settings. One is the target database type, treated as MySQL when unset; the
 * other is the source type, which matters only when the target is MySQL. Oracle, DM and ST share
 * the Oracle parser and statement classes, PostgreSQL and Kingbase share the PostgreSQL ones, and
 * only DM gets a merged function table. Both settings are read on every call, so they must be set
 * on the same thread before any factory method is used.
 */
package com.zalmevel.sqlparser.infrastructure.factory;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.dml.delete.BaseDelete;
import com.zalmevel.sqlparser.domain.parser.entity.dml.insert.BaseInsert;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmmysql.OracleSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmmysql.PostgreSqlSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmmysql.SqlServerSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.fmsqlserver.SqlServerToMysqlSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.update.BaseUpdate;
import com.zalmevel.sqlparser.domain.parser.entity.dml.update.db.OracleUpdate;
import com.zalmevel.sqlparser.domain.parser.entity.dml.update.db.PostgreSqlUpdate;
import com.zalmevel.sqlparser.domain.parser.entity.dml.update.db.SqlserverUpdate;
import com.zalmevel.sqlparser.domain.parser.service.IParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql.DMFuncParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql.OracleFuncParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql.PostgreSqlFuncParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql.SqlServerFuncParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.function.fmsqlserver.SqlServerToMysqlFuncParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.parser.MysqlParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.parser.OracleParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.parser.PostgreSqlParser;
import com.zalmevel.sqlparser.domain.parser.service.impl.parser.SqlServerParser;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * 按线程变量中的目标数据库(ThreadLocalVal.getDbType())和源数据库(getFromDbType()，未设置即MySQL)
 * 创建解析器、语句对象，并给出函数转换表
 */
public class DbInstanceFactory {

    /**
     * 达梦：达梦自己的函数规则覆盖在Oracle的之上
     */
    private static final Map<FunctionType, Function<List<QueryField>, String>> DM_FUNC_MAP = new HashMap<>();

    static {
        // Order matters: Oracle rules go in first and DM rules second, so for a function type
        // present in both, putAll replaces the Oracle converter with the DM one.
        DM_FUNC_MAP.putAll(OracleFuncParser.ORACLE_FUNC_MAP);
        DM_FUNC_MAP.putAll(DMFuncParser.DM_FUNC_MAP);
    }

    public static IParser createParser() {
        // Every non-MySQL type is listed, and an unset target falls back to MYSQL through
        // getDbType, so only a MySQL target reaches the default branch.
        switch (getDbType()) {
            case ORACLE:
            case DM:
            case ST:
                return new OracleParser();
            case POSTGRESQL:
            case KINGBASE:
                return new PostgreSqlParser();
            case SQLSERVER:
                return new SqlServerParser();
            default:
                return new MysqlParser();
        }
    }

    public static BaseSelect createSelect() {
        switch (getDbType()) {
            case ORACLE:
            case DM:
            case ST:
                return new OracleSelect();
            case POSTGRESQL:
            case KINGBASE:
                return new PostgreSqlSelect();
            case SQLSERVER:
                return new SqlServerSelect();
            default:
                // With MySQL as the target, the select object depends on the source: a SQL Server
                // source gets the SQL Server-to-MySQL select, and any other source, including an
                // unset one, gets the plain BaseSelect.
                return isFromSqlServer() ? new SqlServerToMysqlSelect() : new BaseSelect();
        }
    }

    public static BaseUpdate createUpdate() {
        switch (getDbType()) {
            case ORACLE:
            case DM:
            case ST:
                return new OracleUpdate();
            case POSTGRESQL:
            case KINGBASE:
                return new PostgreSqlUpdate();
            case SQLSERVER:
                return new SqlserverUpdate();
            default:
                // Unlike createSelect, this has no source-dependent branch, so a MySQL target
                // always gets BaseUpdate.
                return new BaseUpdate();
        }
    }

    public static BaseDelete createDelete() {
        // Delete and insert objects are the same for every target type.
        return new BaseDelete();
    }

    public static BaseInsert createInsert() {
        return new BaseInsert();
    }

    /**
     * 目标数据库的函数转换表，MySQL转MySQL时没有(函数原样输出)
     * @return 函数类型 -> 转换方法
     */
    public static Map<FunctionType, Function<List<QueryField>, String>> getFuncMap() {
        switch (getDbType()) {
            case ORACLE:
            case ST:
                // ST uses the Oracle table directly, while DM gets the merged map built in the
                // static block.
                return OracleFuncParser.ORACLE_FUNC_MAP;
            case DM:
                return DM_FUNC_MAP;
            case POSTGRESQL:
            case KINGBASE:
                return PostgreSqlFuncParser.PG_FUNC_MAP;
            case SQLSERVER:
                return SqlServerFuncParser.SQLSERVER_FUNC_MAP;
            default:
                // Collections.emptyMap is immutable, so for a MySQL target with a non-SQL Server
                // source, callers can only read the returned map.
                return isFromSqlServer() ? SqlServerToMysqlFuncParser.SQLSERVER_TO_MYSQL_FUNC_MAP : Collections.emptyMap();
        }
    }

    private static DBType getDbType() {
        // ThreadLocalVal can yield null when nothing was set on this thread, and that case is
        // treated as MySQL.
        return Optional.ofNullable(ThreadLocalVal.getDbType()).orElse(DBType.MYSQL);
    }

    private static boolean isFromSqlServer() {
        // Calling equals on the constant means an unset source gives false instead of throwing.
        return DBType.SQLSERVER.equals(ThreadLocalVal.getFromDbType());
    }
}
