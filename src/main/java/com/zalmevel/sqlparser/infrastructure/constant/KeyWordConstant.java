/*
 * Holds SQL keyword fragments and paging templates for building statements as text. A leading or
 * trailing underscore in a name marks a space on that side of the value, so _FROM_ is " from " and
 * SELECT_ is "select ". Values containing %s are format strings: a PAGE prefix goes before an
 * inner query and the matching LIMIT suffix goes after it.
 */
package com.zalmevel.sqlparser.infrastructure.constant;

public class KeyWordConstant {

    /**
     * Oracle paging numbers the inner query's rows by rownum as rnum inside alias temp.
     * ORACLE_LIMIT takes the upper bound first and the lower bound second, so formatting it with
     * 20 and 10 gives ) temp where rownum <= 20) where rnum > 10, keeping rows 11 to 20.
     */
    public final static String ORACLE_PAGE = "select * from (" + "select rownum as rnum, temp.* from (";
    /**
     * Same shape with union_ aliases, so a union wrapper and a plain wrapper can nest without
     * repeating rnum or temp.
     */
    public final static String UNION_ORACLE_PAGE = "select * from (" + "select rownum as union_rnum, union_temp.* from (";
    public final static String ORACLE_INSERT_TAIL = " SELECT 1 FROM dual";
    public final static String ORACLE_LIMIT = ") temp where rownum <= %s" + ") where rnum > %s";
    public final static String UNION_ORACLE_LIMIT = ") union_temp where rownum <= %s" + ") where union_rnum > %s";
    /**
     * Single-bound variant that closes one wrapper level and keeps rows up to the given count.
     */
    public final static String ORACLE_SINGLE_LIMIT = ") where rownum <= %s";
    /**
     * SQL Server paging takes the row count for top first, then the clause inside OVER, such as an
     * order by. With top 10 and SQLSERVER_LIMIT formatted with offset 20, rows with rowId 21 to 30
     * are returned.
     */
    public final static String SQLSERVER_PAGE = "select top %s temp.* from (select ROW_NUMBER() OVER (%s) as rowId, temp_row.* from (";
    public final static String UNION_SQLSERVER_PAGE = "select top %s union_temp.* from (select ROW_NUMBER() OVER (%s) as union_rowId, union_temp_row.* from (";
    public final static String SQLSERVER_LIMIT = ") as temp_row) as temp where temp.rowId > %s";
    public final static String UNION_SQLSERVER_LIMIT = ") as union_temp_row) as union_temp where union_temp.union_rowId > %s";
    /**
     * Both update templates take, in order, the OVER clause, the table, a trailing clause and the
     * row cap, which limits the update to the rows that ROW_NUMBER ranks within that cap.
     */
    public final static String UPDATE_ORACLE_LIMIT = " where rowid in (select rowid from (select rowid, ROW_NUMBER() OVER (%s) AS rn from %s %s) where rn <= %s)";
    public final static String UPDATE_SQLSERVER_LIMIT = " from (select *, ROW_NUMBER() OVER (%s) AS rn from %s %s) t where t.rn <= %s";
    public final static String SELECT_ALL_FROM = "select * from (";
    public final static String SELECT_ = "select ";
    public final static String _FROM_ = " from ";
    public final static String _WHERE_ = " where ";
    public final static String _AS_ = " as ";
    public final static String _AND_ = " and ";
    public final static String _ON_ = " on ";
    public final static String DELETE_ = "delete ";
    public final static String DELETE_FROM_ = "delete from ";
    public final static String INSERT_ALL = "insert all";
    public final static String _INTO_ = " into ";
    public final static String INSERT_INTO_ = "insert into ";
    public final static String UPDATE_ = "update ";
    public final static String _SET_ = " set ";
    public final static String VALUES_ = "values ";
    public final static String _VALUES_ = " values ";
    public final static String DISTINCT_ = "distinct ";
    public final static String STAR = "*";
    public final static String _GROUP_BY_ = " group by ";
    public final static String _HAVING_ = " having ";
    public final static String _ORDER_BY_ = " order by ";
    public final static String ORDER_BY_ = "order by ";
    public final static String _LIMIT_ = " limit ";
    public final static String SEPARATOR_ = "separator ";
    /**
     * Constant predicates: DEFAULT_TRUE fits where a condition is required but should filter
     * nothing, and DEFAULT_FALSE where all rows should be excluded.
     */
    public final static String DEFAULT_TRUE = "1=1";
    public final static String DEFAULT_FALSE = "1=0";
    public final static String _CONCAT_ = " || ";
    public final static String JJ_SS_GROUP_CONCAT = " JJ_SS_GROUP_CONCAT";

}
