/*
 * Checks sqlserverToMysql with MySQL 8.0 as target. SQL Server functions, TOP, OFFSET ... FETCH
 * and ROW_NUMBER paging must come back as the exact MySQL text shown. Unsupported paging forms and
 * convert styles must fail with the listed error codes.
 */
package com.zalmevel.sqlparser.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.sqlparser.SqlParserApplication;
import com.zalmevel.sqlparser.application.service.IParserService;
import com.zalmevel.sqlparser.infrastructure.enums.DBVersion;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * sqlserverToMysql(sql, dbVersion)
 */
@SpringBootTest(classes = SqlParserApplication.class)
class SqlServerToMysqlTest {

    @Autowired
    private IParserService parserService;

    @Test
    void topAndFunctionsBecomeMysql() {
        // top 10 becomes LIMIT 10 at the end, and isnull, getdate and len map to ifnull, now and
        // char_length.
        assertEquals("select name,ifnull(age, 0),now(),char_length(name) from dbo.users where id > 5 order by id LIMIT 10",
                toMysql("select top 10 name, isnull(age, 0), getdate(), len(name) from dbo.users where id > 5 order by id"));
        // Convert style 120 maps to the date_format pattern '%Y-%m-%d'. datediff and dateadd
        // become TIMESTAMPDIFF and DATE_ADD, with the unit moved into the MySQL position.
        assertEquals("select user(),current_user(),TIMESTAMPDIFF(day,a,b),DATE_ADD(d, INTERVAL 1 month),LOCATE('x', s),"
                        + "date_format(d, '%Y-%m-%d') from t",
                toMysql("select user, current_user, datediff(day, a, b), dateadd(month, 1, d), charindex('x', s),"
                        + " convert(varchar(10), d, 120) from t"));
    }

    @Test
    void functionArgumentsKeepTheirMeaning() {
        // A negative start counts from the end, so substring(name, -3, 2) starts at
        // char_length(name)-3+1. Short units such as MM and DD are expanded. Millisecond and ns
        // are reached through microseconds, divided or multiplied by 1000.
        assertEquals("select substring(name, char_length(name)-3+1, 2),substring(name, 2, char_length(name)),"
                        + "DATE_ADD(d, INTERVAL 1 month),TIMESTAMPDIFF(day,a,b),(TIMESTAMPDIFF(microsecond,a,b) DIV 1000),"
                        + "(TIMESTAMPDIFF(microsecond,a,b) * 1000),DATE_ADD(d, INTERVAL (n + 1) * 1000 microsecond) from t",
                toMysql("select substring(name, -3, 2), substring(name, 2), dateadd(MM, 1, d), datediff(DD, a, b),"
                        + " datediff(millisecond, a, b), datediff(ns, a, b), dateadd(ms, n + 1, d) from t"));
        assertEquals("select format(price, 2),time_format(d, '%H:%i'),user(),user(),makedate(2020, 1.5),weekday(d),"
                        + "rtrim(ltrim(name)),STUFF((SELECT ','+name JJ_SS_GROUP_CONCAT order by id FOR xml path ('')),1,1,'') from t",
                toMysql("select format(price, 2), time_format(d, '%H:%i'), system_user(), session_user(), makedate(2020, 1.5),"
                        + " weekday(d), trim(name), group_concat(name order by id) from t"));
        // Format code N0 gives 0 decimals and the culture de-DE becomes de_DE. F2 becomes a
        // decimal cast with scale 2, and a date pattern becomes date_format.
        assertEquals("select format(price, 0, 'de_DE'),cast(price as decimal(65, 2)),date_format(d, '%Y-%m-%d %H:%i:%s') from t",
                toMysql("select format(price, 'N0', 'de-DE'), format(price, 'F2'), format(d, 'yyyy-MM-dd HH:mm:ss') from t"));
    }

    @Test
    void pagingRules() {
        // offset 20 rows fetch next 10 rows only maps to limit 20,10, with the offset first.
        assertEquals("select name from users order by id limit 20,10",
                toMysql("select name from users order by id offset 20 rows fetch next 10 rows only"));
        // rn between 11 and 20 means skip 11 - 1 = 10 rows and take 20 - 11 + 1 = 10. The row
        // number column is dropped and its order by moves to the outer query.
        assertEquals("select * from (select name from users) t order by id LIMIT 10, 10",
                toMysql("select * from (select row_number() over (order by id) as rn, name from users) t where t.rn between 11 and 20"));
        // Both ranges on rn are replaced by 1=1 and combined: rows 1 to 10 and 1 to 3 overlap in
        // rows 1 to 3, giving LIMIT 0, 3.
        assertEquals("select * from (select name from users) t where 1=1 AND 1=1 order by id LIMIT 0, 3",
                toMysql("select * from (select row_number() over (order by id) as rn, name from users) t"
                        + " where t.rn between 1 and 10 and t.rn between 1 and 3"));
        // MySQL refuses LIMIT directly inside an IN subquery, so the limited select is wrapped in
        // the temp_limit derived table.
        assertEquals("select name from users where id IN (select temp_limit.* from (select id from users order by id LIMIT 5) temp_limit)",
                toMysql("select name from users where id in (select top 5 id from users order by id)"));
    }

    @Test
    void pagingAndConvertErrors() {
        // Each case must throw an error whose message starts with the given code.
        assertError("OFFSET_WITHOUT_ORDER_BY", "select name from users offset 20 rows fetch next 10 rows only");
        assertError("UNSUPPORTED_OFFSET_WITHOUT_FETCH", "select name from users order by id offset 20 rows");
        assertError("TOP_WITH_OFFSET", "select top 10 name from users order by id offset 20 rows");
        assertError("UNSUPPORTED_TOP_WITH_PERCENT", "select top 10 percent name from users");
        assertError("UNSUPPORTED_SQLSERVER_CONVERT_STYLE", "select convert(varchar(10), d, 130) from t");
    }

    private String toMysql(String sql) {
        return parserService.sqlserverToMysql(sql, DBVersion.MYSQL_8_0);
    }

    private void assertError(String expected, String sql) {
        SqlParserRuntimeException e = assertThrows(SqlParserRuntimeException.class, () -> toMysql(sql));
        assertTrue(e.getMessage().startsWith(expected), e.getMessage());
    }
}
