/*
 * Checks how MySQL functions are translated for oracle, dm, postgresql and sqlserver through
 * IParserService.parse, comparing the whole output text. Besides the per-database function maps it
 * covers shared rules. Unknown functions are kept, and a wrong argument count fails with an error
 * naming the function. Two-digit makedate years are widened, and substring from/for forms and
 * negative intervals are handled.
 */
package com.zalmevel.sqlparser.domain.parser;

import com.zalmevel.sqlparser.SqlParserApplication;
import com.zalmevel.sqlparser.application.service.IParserService;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 函数翻译：各数据库的函数映射，以及FunctionParserImpl的公共规则
 */
@SpringBootTest(classes = SqlParserApplication.class)
class FunctionTranslationTest {

    @Autowired
    private IParserService parserService;

    @Test
    void oracle() {
        // MySQL date_format tokens map to to_char ones, e.g. %h:%i %p to hh12:mi AM, and %w
        // becomes to_char(d, 'D')-1. interval '1_2' year_month becomes add_months(d, 1*12+2), and
        // group_concat without a separator uses ','.
        assertEquals("select nvl(a, 0),to_char(d, 'yy/mm/dd hh12:mi AM'),to_char(d, 'D')-1,d+1,add_months(d, 2),"
                        + "add_months(d, 1*12+2),a || b || c,LISTAGG(name, ',') WITHIN GROUP (ORDER BY name),"
                        + "substr(s, 2, 3),trunc((b-a)*24),count(distinct a),SYSDATE from t",
                parserService.parse("select ifnull(a, 0), date_format(d, '%y/%c/%e %h:%i %p'), date_format(d, '%w'),"
                        + " date_add(d, interval 1 day), date_add(d, interval 2 month), date_add(d, interval '1_2' year_month),"
                        + " concat(a, b, c), group_concat(name), substring(s, 2, 3), timestampdiff(hour, a, b),"
                        + " count(distinct a), now() from t", "oracle"));
        // Negative amounts flip the operation: adddate(d, -1) gives d-1, subdate(d, -1) gives d+1,
        // and date_sub with -2 month gives add_months(d, 2).
        assertEquals("select d-1,d+1,add_months(d, 2),d-1,(trunc(d)-trunc(d,'IW')),(trunc(a)-trunc(b)),"
                        + "(instr(','||s||',', ','||'b'||',')-nvl(length(replace(substr(','||s||',', 1, instr(','||s||',', ','||'b'||',')), ',')), 0)),"
                        + "LISTAGG(distinct name, ',') WITHIN GROUP (ORDER BY name) from t",
                parserService.parse("select adddate(d, -1), subdate(d, -1), date_sub(d, interval -2 month), date_add(d, interval -1 day),"
                        + " weekday(d), datediff(a, b), find_in_set('b', s), group_concat(distinct name) from t", "oracle"));
    }

    @Test
    void dm() {
        // dm maps datetime to DATE, signed to INT, and ifnull to nvl.
        assertEquals("select cast(a as DATE),cast(b as INT),nvl(a, 0) from t",
                parserService.parse("select cast(a as datetime), cast(b as signed), ifnull(a, 0) from t", "dm"));
    }

    @Test
    void postgresql() {
        // The separator and order by of group_concat move into string_agg, and its several
        // arguments are joined with ||.
        assertEquals("select COALESCE(a, 0),to_char(d, 'yyyy-mm-dd hh24:mi:ss'),d + INTERVAL '1 DAY',"
                        + "string_agg(a || b, ';' ORDER BY a DESC),trunc(date_part('day', b-a)),now(),cast(b as bigint) from t",
                parserService.parse("select ifnull(a, 0), date_format(d, '%Y-%m-%d %H:%i:%s'), date_add(d, interval 1 day),"
                        + " group_concat(a, b order by a desc separator ';'), timestampdiff(day, a, b), now(),"
                        + " cast(b as signed) from t", "postgresql"));
        // locate with a start of 3 searches substr(s, 3) and adds 3-1 back to a found position,
        // returning 0 when STRPOS is 0.
        assertEquals("select d-INTERVAL '1 day',d + INTERVAL '1 DAY',(date_part('isodow',d)::integer-1),"
                        + "CASE STRPOS(substr(s, 3), 'b') WHEN 0 THEN 0 ELSE STRPOS(substr(s, 3), 'b')+3-1 END,"
                        + "COALESCE(array_position(string_to_array(s, ','), cast('b' as text)), 0),substring(s from length(s)-3+1),"
                        + "date_part('isoyear',d)::text || lpad(date_part('week',d)::text, 2, '0'),(cast(a as date)-cast(b as date)),"
                        + "string_agg(distinct name, ',' ORDER BY name),trim(name) from t",
                parserService.parse("select adddate(d, -1), date_sub(d, interval -1 day), weekday(d), locate('b', s, 3),"
                        + " find_in_set('b', s), substring(s, -3), yearweek(d), datediff(a, b), group_concat(distinct name), trim(name) from t", "postgresql"));
    }

    @Test
    void sqlserver() {
        // group_concat becomes a STUFF ... FOR xml path subquery that repeats the outer FROM and
        // WHERE, here where y = 1; date_format '%Y-%m-%d' maps to convert style 120.
        assertEquals("select x,isnull(a, 0),convert(nvarchar(10),d,120),dateadd(DAY, 1, d),a+b,"
                        + "STUFF((SELECT ','+name from t where y = 1 FOR xml path ('')),1,1,'') from t where y = 1 group by x",
                parserService.parse("select x, ifnull(a, 0), date_format(d, '%Y-%m-%d'), date_add(d, interval 1 day),"
                        + " concat(a, b), group_concat(name) from t where y = 1 group by x", "sqlserver"));
    }

    @Test
    void sqlserverKeepsMysqlResults() {
        // substr(s, -3) starts at LEN(s)-3+1, while for the literal 'hello' the length 5 is used
        // directly, giving 5-3+1. format(n, 0) gets the 'N' code with en-US.
        assertEquals("select dateadd(day, -3, d),dateadd(day, 3, d),substring(s, LEN(s)-3+1, LEN(s)),substring(s, 2, LEN(s)),"
                        + "substring('hello', 5-3+1, 5),format(n,'N'+cast(0 as varchar),'en-US'),ltrim(s, 'x'),rtrim(s, 'x'),"
                        + "rtrim(ltrim(s, 'x'), 'x'),rtrim(ltrim(s)) from t",
                parserService.parse("select adddate(d, -3), subdate(d, -3), substr(s, -3), substr(s, 2), substr('hello', -3),"
                        + " format(n, 0), trim(leading 'x' from s), trim(trailing 'x' from s), trim('x' from s), trim(s) from t", "sqlserver"));
        assertEquals("select (LEN(REPLACE(LEFT(CONCAT(',',tags,','),CHARINDEX(CONCAT(',','b',','),CONCAT(',',tags,','))),',',',,'))"
                        + "-CHARINDEX(CONCAT(',','b',','),CONCAT(',',tags,','))) from t",
                parserService.parse("select find_in_set('b', tags) from t", "sqlserver"));
        // The two-character separator '; ' needs two nested STUFF calls, each removing one leading
        // character.
        assertEquals("select STUFF(STUFF((SELECT '; '+name from t order by id DESC FOR xml path ('')),1,1,''),1,1,'') from t group by x",
                parserService.parse("select group_concat(name order by id desc separator '; ') from t group by x", "sqlserver"));
        // weekday, week and yearweek are built from DatePart and @@DATEFIRST arithmetic.
        assertEquals("select ((DatePart(weekday,d)+@@DATEFIRST+5)%7),((DatePart(dayofyear,d)+6-(DatePart(weekday,d)+@@DATEFIRST-1)%7)/7),"
                        + "(DatePart(year,dateadd(day,-((DatePart(weekday,d)+@@DATEFIRST-1)%7),d))*100"
                        + "+(DatePart(dayofyear,dateadd(day,-((DatePart(weekday,d)+@@DATEFIRST-1)%7),d))+6)/7) from t",
                parserService.parse("select weekday(d), week(d), yearweek(d) from t", "sqlserver"));
        // A fractional day is rounded, so 32.5 becomes 33; a column is used as it is.
        assertEquals("select dateadd(day, 33-1, dateadd(year, datediff(year, 0, '2024'), 0)),"
                        + "dateadd(day, c-1, dateadd(year, datediff(year, 0, '2024'), 0)) from t",
                parserService.parse("select makedate(2024, 32.5), makedate(2024, c) from t", "sqlserver"));
        // time_format with one argument is rejected with a message naming TIME_FORMAT.
        assertTrue(assertThrows(SqlParserRuntimeException.class,
                () -> parserService.parse("select time_format(t) from t", "sqlserver")).getMessage().contains("TIME_FORMAT"));
    }

    @Test
    void unknownFunctionIsKeptAsWritten() {
        // Functions the translator has no mapping for are returned as written.
        assertEquals("select my_func(a) from t", parserService.parse("select my_func(a) from t", "oracle"));
    }

    @Test
    void wrongArgumentCountNamesTheFunction() {
        SqlParserRuntimeException e = assertThrows(SqlParserRuntimeException.class,
                () -> parserService.parse("select date_format(d) from t", "postgresql"));
        // The error starts with WRONG_QUANTITY_WITH_FUNC_PARAM and names the function in upper
        // case.
        assertTrue(e.getMessage().startsWith("WRONG_QUANTITY_WITH_FUNC_PARAM"), e.getMessage());
        assertTrue(e.getMessage().contains("DATE_FORMAT"), e.getMessage());
    }

    @Test
    void makedateTwoDigitYear() {
        // Two-digit years are widened, so 69 becomes 2069 and '70' becomes 1970; four-digit years
        // stay as they are.
        assertEquals("select to_date('2069-01-01','yyyy-mm-dd') + 32-1,to_date('1970-01-01','yyyy-mm-dd') + 1-1,"
                        + "to_date('2024-01-01','yyyy-mm-dd') + 1-1 from t",
                parserService.parse("select makedate(69, 32), makedate('70', 1), makedate(2024, 1) from t", "oracle"));
    }

    @Test
    void substringFromFor() {
        // from/for arguments become plain substr arguments, and single-argument substring is left
        // alone.
        assertEquals("select substr(s, 2, 3),substr(s, 2),substring(s) from t",
                parserService.parse("select substring(s from 2 for 3), substring(s FROM 2), substring(s) from t", "oracle"));
    }

    @Test
    void sqlserverNegativeInterval() {
        // date_sub negates the amount, so -1 day gives 1 and '-2' month gives 2, while date_add
        // keeps -1.
        assertEquals("select dateadd(DAY, -1, d),dateadd(DAY, 1, d),dateadd(MONTH, 2, d) from t",
                parserService.parse("select date_add(d, interval -1 day), date_sub(d, interval -1 day),"
                        + " date_sub(d, interval '-2' month) from t", "sqlserver"));
    }
}
