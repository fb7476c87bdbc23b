/*
 * Drives IParserService.parse once per target database type and compares the full output text, so
 * any change in spacing or keyword case breaks these tests. Cases cover paging, joins, unions,
 * ORDER BY with IS NULL, interval arithmetic, insert, update, delete and create view forms. Each
 * rejected statement must throw an error whose message starts with the listed code.
 */
package com.zalmevel.sqlparser.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.sqlparser.SqlParserApplication;
import com.zalmevel.sqlparser.application.service.IParserService;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * parse(sql, databaseType) and parse(sql) through the service
 */
@SpringBootTest(classes = SqlParserApplication.class)
class ParseJobsTest {

    /**
     * MySQL limit 10, 20 means skip 10 rows and return 20; the paging rewrites below are derived
     * from these two numbers.
     */
    private static final String PAGED = "select a, b from t where c = 1 order by a limit 10, 20";

    @Autowired
    private IParserService parserService;

    @Test
    void oracleFamilyWrapsPagingInRownum() {
        // Oracle family bound: rownum <= 10 + 20 = 30 in the middle query, then rnum > 10 drops
        // the first ten rows.
        String oracle = "select * from (select rownum as rnum, temp.* from (select a,b from t where c = 1 order by a) temp"
                + " where rownum <= 30) where rnum > 10";
        assertEquals(oracle, parserService.parse(PAGED, "oracle"));
        assertEquals(oracle, parserService.parse(PAGED, "dm"));
        assertEquals(oracle, parserService.parse(PAGED, "st"));
        // A bare limit 5 has no offset, so only the rownum <= 5 wrapper is produced.
        assertEquals("select * from (select a from t order by a) where rownum <= 5",
                parserService.parse("select a from t order by a limit 5", "oracle"));
    }

    @Test
    void postgresqlAndKingbaseUseLimitOffset() {
        String pg = "select a,b from t where c = 1 order by a limit 20 offset 10";
        assertEquals(pg, parserService.parse(PAGED, "postgresql"));
        assertEquals(pg, parserService.parse(PAGED, "KINGBASE"));
        // SQL already written in limit ... offset form comes back unchanged.
        assertEquals("select a from t order by a limit 5 offset 2",
                parserService.parse("select a from t order by a limit 5 offset 2", "postgresql"));
    }

    @Test
    void sqlserverPagesWithRowNumberAndSelectsTheOrderColumn() {
        // ROW_NUMBER orders by the temp_row alias, so the order column u.b is added to the inner
        // select list. top 20 is the row count and rowId > 10 skips the offset.
        assertEquals("select top 20 temp.* from (select ROW_NUMBER() OVER ( order by temp_row.b) as rowId, temp_row.* from"
                        + " (select a,u.b from t join u on t.id = u.id) as temp_row) as temp where temp.rowId > 10",
                parserService.parse("select a from t join u on t.id = u.id order by u.b limit 10, 20", "sqlserver"));
        // SQL Server needs TOP for ORDER BY inside a derived table. An existing TOP is kept, and a
        // missing one is filled in as top 100 percent after distinct.
        assertEquals("select * from (select TOP 5 a from t order by a) x",
                parserService.parse("select * from (select top 5 a from t order by a) x", "sqlserver"));
        assertEquals("select * from (select distinct top 100 percent a from t order by a) x",
                parserService.parse("select * from (select distinct a from t order by a) x", "sqlserver"));
    }

    @Test
    void mysqlKeepsTheRows() {
        // Even for mysql, the two-argument limit is rewritten to limit 20 offset 10, and known
        // function names come back upper-cased.
        assertEquals("select a,b from t where c = 1 order by a limit 20 offset 10", parserService.parse(PAGED, "mysql"));
        assertEquals("select GROUP_CONCAT(distinct name order by name separator ';') from t",
                parserService.parse("select group_concat(distinct name order by name separator ';') from t", "mysql"));
    }

    @Test
    void parseWithoutTypeWritesForTheServiceDatabase() {
        // Without a type, parse here writes for the databaseId system property; clearing it in
        // finally keeps the setting out of other tests.
        System.setProperty("databaseId", "postgresql");
        try {
            assertEquals("select a,b from t where c = 1 order by a limit 20 offset 10", parserService.parse(PAGED));
        } finally {
            System.clearProperty("databaseId");
        }
        // An unknown type name such as db2 is rejected with UNSUPPORTED_DB_TYPE.
        assertError("UNSUPPORTED_DB_TYPE", "select 1", "db2");
    }

    @Test
    void selectClausesAndJoins() {
        // Joins pass through as written, while the WHERE text is rebuilt with upper-case keywords
        // and double spaces before some AND, so the expected string must match exactly.
        assertEquals("select t.a,u.b from t inner join u on t.id = u.id left join v x on x.id = t.id right join w using (id)"
                        + " cross join z, y where t.a IN (select b from s)  AND EXISTS (select 1 from r where r.a = t.a)"
                        + "  AND t.a BETWEEN 1 AND 5 AND u.b NOT LIKE 'x%' AND x.c IS NOT NULL",
                parserService.parse("select t.a, u.b from t inner join u on t.id = u.id left join v x on x.id = t.id"
                        + " right join w using (id) cross join z, y where t.a in (select b from s) and exists (select 1"
                        + " from r where r.a = t.a) and t.a between 1 and 5 and u.b not like 'x%' and x.c is not null", "oracle"));
        assertEquals("select distinct a,count(*) c,CASE WHEN a = 1 THEN 'x' ELSE 'y' END AS k from (select a from t) s"
                        + " group by a having count(*) > 1",
                parserService.parse("select distinct a, count(*) c, case when a = 1 then 'x' else 'y' end as k"
                        + " from (select a from t) s group by a having count(*) > 1", "postgresql"));
        // Oracle needs a FROM clause, so a select without one gets from dual.
        assertEquals("select 1 from dual", parserService.parse("select 1", "oracle"));
    }

    @Test
    void unionPagesTheWholeSet() {
        String union = "select a from t union all select b from u order by a limit 2, 5";
        // The union is wrapped as a whole before paging: limit 2, 5 gives rownum <= 2 + 5 = 7 and
        // union_rnum > 2.
        assertEquals("select * from (select rownum as union_rnum, union_temp.* from (select * from (select a from t"
                        + " UNION ALL select b from u) order by a) union_temp where rownum <= 7) where union_rnum > 2",
                parserService.parse(union, "oracle"));
        assertEquals("select a from t UNION ALL select b from u order by a limit 5 offset 2", parserService.parse(union, "postgresql"));
        assertTrue(parserService.parse(union, "sqlserver").startsWith("select top 5 union_temp.* from (select ROW_NUMBER()"
                + " OVER ( order by a) as union_rowId, union_temp_row.* from (select a from t UNION ALL select b from u)"));
    }

    @Test
    void orderByIsNullPerDatabase() {
        String sql = "select a from t order by a is null, b is null desc";
        // An ascending a is null puts nulls last and a descending one puts them first, written as
        // NULLS LAST and NULLS FIRST for Oracle. SQL Server gets the same order from CASE values
        // 1/0 and 0/1.
        assertEquals("select a from t order by a NULLS LAST,b NULLS FIRST", parserService.parse(sql, "oracle"));
        assertEquals("select a from t order by case when a is null then 1 else 0 end,case when b is null then 0 else 1 end",
                parserService.parse(sql, "sqlserver"));
        assertEquals("select a from t order by a IS NULL,b IS NULL DESC", parserService.parse(sql, "mysql"));
    }

    @Test
    void intervalArithmeticAndInFunction() {
        // Oracle adds days as plain numbers and months with add_months, so subtracting interval 2
        // month becomes add_months(d, -2); ifnull becomes nvl.
        assertEquals("select d+1,add_months(d, -2) from t where a IN nvl(b, c)",
                parserService.parse("select d + interval 1 day, d - interval 2 month from t where a in ifnull(b, c)", "oracle"));
        assertEquals("select d + INTERVAL 1 DAY from t", parserService.parse("select d + interval 1 day from t", "mysql"));
        assertEquals("select INTERVAL 1 DAY AS x from t", parserService.parse("select interval 1 day as x from t", "mysql"));
    }

    @Test
    void insertForms() {
        String rows = "insert into t (a, b) values (1, 2), (3, 4)";
        // A multi-row insert becomes one insert all with an into clause per row, closed by SELECT
        // 1 FROM dual.
        assertEquals("insert all into t (a, b) values (1, 2) into t (a, b) values (3, 4) SELECT 1 FROM dual",
                parserService.parse(rows, "dm"));
        assertEquals(rows, parserService.parse(rows, "postgresql"));
        // The MySQL set form is turned into a column list and a values list in the same order.
        assertEquals("insert into t (a, b) values (1, 'x')", parserService.parse("insert into t set a = 1, b = 'x'", "oracle"));
        // A limit on the inserted select becomes a rownum <= 3 wrapper.
        assertEquals("insert into t (a) select * from (select a from u) where rownum <= 3",
                parserService.parse("insert into t (a) select a from u limit 3", "oracle"));
    }

    @Test
    void updateWithUsingJoinAndLimitPerDatabase() {
        String join = "update t a join u b using (id) set a.x = b.y where a.z = 1";
        // Oracle updates a join through an inline view. Each column gets an alias made of table
        // alias, underscore and column (a.x becomes a_x), and set refers to those aliases.
        assertEquals("update (select a.x as a_x,b.y as b_y from t a join u b on a.id = b.id where a.z = 1) t set t.a_x = t.b_y",
                parserService.parse(join, "oracle"));
        // Postgresql moves the joined table to FROM and puts the using condition first, with the
        // original WHERE in parentheses; set columns lose their alias.
        assertEquals("update t a set x = b.y from u b where a.id = b.id and (a.z = 1)", parserService.parse(join, "postgresql"));
        assertEquals("update t set x = 1 where t.id = 1", parserService.parse("update t set t.x = 1 where t.id = 1", "postgresql"));
        assertEquals("update a set a.x = b.y from t a join u b on a.id = b.id where a.z = 1", parserService.parse(join, "sqlserver"));
        String limit = "update t set (a, b) = (1, 2) where c = 3 order by d limit 10";
        // Oracle limits an update by rowid: rows are numbered by the order by column, and only
        // those with rn <= 10 are updated.
        assertEquals("update t set (a, b) = (1, 2) where rowid in (select rowid from (select rowid, ROW_NUMBER() OVER"
                + " (order by d) AS rn from t where c = 3) where rn <= 10)", parserService.parse(limit, "oracle"));
        assertEquals("update t set (a, b) = (1, 2) where c = 3 order by d limit 10", parserService.parse(limit, "postgresql"));
        assertEquals("update t set (a, b) = (1, 2) from (select *, ROW_NUMBER() OVER (order by d) AS rn from t where c = 3) t"
                + " where t.rn <= 10", parserService.parse(limit, "sqlserver"));
        // A join combined with a limit cannot be rewritten for postgresql and raises this error.
        assertError("UNSUPPORTED_UPDATE_SQL_WITH_JOIN_AND_LIMIT", join + " limit 1", "postgresql");
    }

    @Test
    void updateJoinWithoutAliasPerDatabase() {
        String using = "update t join u using (id) set t.x = u.y where t.z = 1";
        // Without aliases the table names serve as prefixes, so t.x becomes t_x.
        assertEquals("update (select t.x as t_x,u.y as u_y from t join u on t.id = u.id where t.z = 1) t set t.t_x = t.u_y",
                parserService.parse(using, "oracle"));
        assertEquals("update t set x = u.y from u where t.id = u.id and (t.z = 1)", parserService.parse(using, "postgresql"));
        assertEquals("update t set t.x = u.y from t join u on t.id = u.id where t.z = 1", parserService.parse(using, "sqlserver"));
        assertEquals("update a set a.x = u.y from t a join u on a.id = u.id",
                parserService.parse("update t a join u using (id) set a.x = u.y", "sqlserver"));
        assertEquals("update t set x = u.y from u where t.id = u.id",
                parserService.parse("update t join u on t.id = u.id set t.x = u.y", "postgresql"));
        // With a comma list, every table after the target goes to FROM. The join condition c.id =
        // b.id comes first and the original WHERE follows in parentheses.
        assertEquals("update t a set x = c.y from u b, v c where c.id = b.id and (a.id = b.id)",
                parserService.parse("update t a, u b join v c on c.id = b.id set a.x = c.y where a.id = b.id", "postgresql"));
    }

    @Test
    void deleteWithJoinAndLimitAndCreateView() {
        // A delete with a join becomes exists over the joined table, holding the join condition
        // and the original WHERE in parentheses.
        assertEquals("delete from t a where exists (select 1 from u b where a.id = b.id and (b.x = 1))",
                parserService.parse("delete a from t a join u b on a.id = b.id where b.x = 1", "oracle"));
        // Without order by, the row numbering falls back to rowid, and rn <= 10 applies the limit.
        assertEquals("delete from t where rowid in (select rowid from (select rowid, ROW_NUMBER() OVER (order by rowid) AS rn"
                + " from t where a = 1) where rn <= 10)", parserService.parse("delete from t where a = 1 limit 10", "oracle"));
        // For kingbase the view body keeps its limit unchanged.
        assertEquals("CREATE VIEW v AS select a from t limit 3", parserService.parse("create view v as select a from t limit 3", "kingbase"));
    }

    @Test
    void errorPaths() {
        assertError("SQL_IS_BLANK", " ", "oracle");
        assertError("STATEMENT_BUILD_ERROR", "selec a from t", "oracle");
        assertError("UNSUPPORTED_JOIN_TYPE", "select a from t full join u on t.id = u.id", "oracle");
        assertError("UNSUPPORTED_JOIN_TYPE", "select a from t natural join u", "postgresql");
        assertError("UNSUPPORTED_ORDER_BY_NULL", "select a from t order by null", "oracle");
        assertError("UNSUPPORTED_WITH_ITEM_IN_SELECT", "with x as (select 1) select * from x", "oracle");
        assertError("UNSUPPORTED_DELETE_SQL_WITHOUT_FROM", "delete t", "oracle");
        assertError("UNSUPPORTED_SQL_TYPE", "drop table t", "oracle");
        assertError("GROUP_BY_CANNOT_CONTAINS_SUB_SELECT", "select a from t group by (select 1)", "oracle");
    }

    private void assertError(String expected, String sql, String databaseType) {
        // Only the message prefix is checked, so any text after the code may vary.
        SqlParserRuntimeException e = assertThrows(SqlParserRuntimeException.class, () -> parserService.parse(sql, databaseType));
        assertTrue(e.getMessage().startsWith(expected), e.getMessage());
    }
}
