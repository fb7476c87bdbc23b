/*
 * Translates MySQL function calls, whose arguments arrive as parsed QueryField lists, into
 * PostgreSQL SQL text. PG_FUNC_MAP links each MySQL FunctionType to a static translator and is
 * filled by the static block when the class loads; several MySQL aliases share one translator
 * there. Most translators first check the argument count with checkFuncParam, then render each
 * argument with toSql and join the pieces into a PostgreSQL expression. The date and time
 * translators pass arguments through dateStrHandling or timeStrHandling so that quoted literals
 * reach PostgreSQL as typed time or timestamp values. makeDate and substr return null, rather than
 * throwing, for some input they cannot map.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql;

import cn.hutool.core.util.NumberUtil;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.IntervalQueryField;
import com.zalmevel.sqlparser.domain.parser.service.impl.FunctionParserImpl;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.enums.TimestampDiffEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.util.IntervalUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import static com.zalmevel.sqlparser.infrastructure.enums.FunctionType.*;

public class PostgreSqlFuncParser extends FunctionParserImpl {

    // MySQL function type -> translator producing the PostgreSQL equivalent
    public static Map<FunctionType, Function<List<QueryField>, String>> PG_FUNC_MAP = new HashMap<>();

    /**
     * ADDDATE goes through dateOperate, which accepts either an INTERVAL or a plain day count as
     * the second argument.
     */
    private static String addDate(List<QueryField> params) {
        return dateOperate(params, ADDDATE);
    }

    private static String cast(List<QueryField> params) {
        // Only the first and third arguments are used; the second is skipped.
        checkFuncParam(CAST, params, 3);
        // The target type goes through convertTypeHanding, so SIGNED becomes bigint and UNSIGNED
        // throws.
        return "cast(" + params.get(0).toSql() + " as "  + convertTypeHanding(params.get(2).toSql()) + ")";
    }

    private static String convert(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)) {
            // A null list is reported as zero arguments rather than failing on size().
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "convert", "1 or 2", params == null ? 0 : params.size());
        }
        // The one-argument form carries the charset clause inside the argument text; it is split
        // at the last "using" or "USING". For "name using utf8" this yields "convert_to(name , '
        // utf8')", because the spaces around the keyword are kept.
        if (params.size() == 1) {
            String param = params.get(0).toSql();
            String usingStr = StringUtils.contains(param, "using") ? "using" : "USING";
            String expr = StringUtils.substringBeforeLast(param, usingStr);
            String transcodingName = StringUtils.substringAfterLast(param, usingStr);
            return "convert_to(" + expr + ", '" + transcodingName + "')";
        }
        // The two-argument form, a value and a type, becomes an ordinary PostgreSQL cast.
        String type = convertTypeHanding(params.get(1).toSql());
        return "cast(" + params.get(0).toSql() + " as " + type + ")";
    }

    /**
     * Matching is case-insensitive; any other type name is passed through unchanged.
     */
    private static String convertTypeHanding(String paramRight) {
        if (StringUtils.equalsIgnoreCase("unsigned", paramRight)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSIGNED_NOT_SUPPORTED);
        }
        if (StringUtils.equalsIgnoreCase("signed", paramRight)) {
            return "bigint";
        }
        return paramRight;
    }

    private static String currentDate(List<QueryField> params) {
        return "CURRENT_DATE";
    }

    private static String curtime(List<QueryField> params) {
        return "CURRENT_TIME";
    }

    private static String database(List<QueryField> params) {
        return "current_schema";
    }

    private static String dateAdd(List<QueryField> params) {
        return dateOperate(params, DATE_ADD);
    }

    private static String dateDiff(List<QueryField> params) {
        checkFuncParam(DATEDIFF, params, 2);
        // Subtracting two PostgreSQL dates gives a whole number of days; the first argument minus
        // the second keeps MySQL's sign.
        return "(cast(" + params.get(0).toSql() + " as date)-cast(" + params.get(1).toSql() + " as date))";
    }

    private static String dateSub(List<QueryField> params) {
        return dateOperate(params, DATE_SUB);
    }

    /**
     * Shared by ADDDATE, DATE_ADD, DATE_SUB and SUBDATE. An INTERVAL second argument goes to
     * IntervalUtil, and a plain number becomes a day interval. Example: SUBDATE(col, -3) gives
     * minus true and a leading "-", so the XOR picks "+" and the result is "col+INTERVAL '3 day'".
     */
    private static String dateOperate(List<QueryField> params, FunctionType functionType) {
        checkFuncParam(functionType, params, 2);
        String firstParamStr = dateStrHandling(params.get(0));
        String funcName = functionType.name();
        // Subtraction is decided by the function type alone; the sign of the amount is applied
        // later.
        boolean minus = DATE_SUB.equals(functionType) || SUBDATE.equals(functionType);
        QueryField queryField = params.get(1);
        if (queryField instanceof IntervalQueryField) {
            return IntervalUtil.pgIntervalHanding(minus, firstParamStr, funcName, (IntervalQueryField) queryField);
        }
        // Only ADDDATE and SUBDATE accept a non-INTERVAL amount; DATE_ADD and DATE_SUB throw
        // FUNC_PARAM_ERROR here.
        if (!ADDDATE.equals(functionType) && !SUBDATE.equals(functionType)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.FUNC_PARAM_ERROR, funcName, queryField.toSql());
        }
        String expr = queryField.toSql();
        if (StringUtils.startsWith(expr, "'") && StringUtils.endsWith(expr, "'")) {
            // Every single quote is removed, so '5' and 5 produce the same interval text.
            expr = StringUtils.replace(expr, "'", "");
        }
        // A negative amount flips the operator, so two negatives cancel out; the "-" is then
        // stripped so it does not appear inside the interval literal.
        boolean operatorFlag = StringUtils.startsWith(expr, "-") ^ minus;
        expr = StringUtils.removeStart(expr, "-");
        return firstParamStr + (operatorFlag ? "-" : "+") + "INTERVAL '"+ expr +" day'";
    }

    /**
     * Columns and expressions pass through unchanged. A quoted literal with a ':' and no '-' is
     * taken as a time, for example "'10:30:00'" becomes "time '10:30:00'". Any other quoted
     * literal gets the timestamp prefix.
     */
    private static String dateStrHandling(QueryField queryField) {
        String param = queryField.toSql();
        if (StringUtils.startsWith(param, "'") && StringUtils.endsWith(param, "'")) {
            if (StringUtils.contains(param, ":") && !StringUtils.contains(param, "-")) {
                param = "time " + param;
            } else {
                param = "timestamp " + param;
            }
        }
        return param;
    }

    /**
     * Unlike dateStrHandling, every quoted literal is treated as a time, whatever it contains.
     */
    private static String timeStrHandling(QueryField queryField) {
        String param = queryField.toSql();
        if (StringUtils.startsWith(param, "'") && StringUtils.endsWith(param, "'")) {
            param = "time " + param;
        }
        return param;
    }

    private static String dateFormat(List<QueryField> params) {
        checkFuncParam(DATE_FORMAT, params, 2);
        String fmt = castMysqlDateFmt(params.get(1).toSql());
        String result = "to_char(" + dateStrHandling(params.get(0)) + ", " + fmt + ")";
        // PostgreSQL's 'D' numbers weekdays 1 to 7 from Sunday; subtracting one gives 0 to 6.
        if (StringUtils.equals("'D'", fmt)) {
            return result + "-1";
        }
        return result;
    }

    private static String day(List<QueryField> params) {
        checkFuncParam(DAY, params, 1);
        // date_part returns double precision; the integer cast matches MySQL's integer result. The
        // same pattern is used in dayOfYear, month, quarter, week and year.
        return "date_part('day', " + dateStrHandling(params.get(0)) + ")::integer";
    }

    private static String dayOfYear(List<QueryField> params) {
        checkFuncParam(DAYOFYEAR, params, 1);
        return "date_part('doy', " + dateStrHandling(params.get(0)) + ")::integer";
    }

    private static String findInSet(List<QueryField> params) {
        checkFuncParam(FIND_IN_SET, params, 2);
        // The comma-separated list becomes a text array, and array_position gives a 1-based index
        // or NULL. COALESCE maps not-found to 0, so FIND_IN_SET('b','a,b,c') gives 2 and a missing
        // value gives 0. The needle is cast to text so it compares with the array elements.
        return "COALESCE(array_position(string_to_array(" + params.get(1).toSql() + ", ','), cast(" + params.get(0).toSql() + " as text)), 0)";
    }

    private static String fromUnixTime(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "from_unixtime", "1 or 2", params == null ? 0 : params.size());
        }
        StringBuilder builder = new StringBuilder();
        // With a format argument the to_timestamp call is wrapped in to_char: FROM_UNIXTIME(ts, f)
        // becomes "to_char(to_timestamp(ts),F)", where F is the converted format. With one
        // argument the raw timestamp is returned.
        if (params.size() == 2) {
            builder.append("to_char(");
        }
        builder.append("to_timestamp(").append(params.get(0).toSql()).append(")");
        if (params.size() == 2) {
            builder.append(",").append(castMysqlDateFmt(params.get(1).toSql())).append(")");
        }
        return builder.toString();
    }

    private static String groupConcat(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params)) {
            // Only an empty list is rejected here; the rest of the aggregate, including any ORDER
            // BY, is written by groupConcatToAgg into the two builders.
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, ">0", 0);
        }
        StringBuilder sb = new StringBuilder("string_agg(");
        StringBuilder orderBySb = new StringBuilder(" ORDER BY ");

        groupConcatToAgg(params, sb, orderBySb);
        return sb.toString();
    }

    private static String ifNull(List<QueryField> params) {
        checkFuncParam(IFNULL, params, 2);
        // IFNULL(a, b) and COALESCE(a, b) take their arguments in the same order and return the
        // same value.
        return "COALESCE(" + subFunction(params) + ")";
    }

    private static String instr(List<QueryField> params) {
        checkFuncParam(INSTR, params, 2);
        // INSTR(str, substr) and STRPOS(str, substr) both put the searched string first, so the
        // arguments keep their order.
        return "STRPOS(" + subFunction(params) + ")";
    }

    private static String lastDay(List<QueryField> params) {
        checkFuncParam(LAST_DAY, params, 1);
        // The value is truncated to the first of its month, then one month minus one day is added,
        // giving the month's last day as a DATE.
        return "(date_trunc('MONTH', " + dateStrHandling(params.get(0)) + ") + INTERVAL '1 MONTH - 1 day')::DATE";
    }

    private static String length(List<QueryField> params) {
        // octet_length counts bytes, as MySQL LENGTH does. No argument count is checked here.
        return "octet_length(" + subFunction(params) + ")";
    }

    /**
     * LOCATE puts the needle first, while STRPOS puts the searched string first, so the two are
     * swapped in the output.
     */
    private static String locate(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 2 && params.size() != 3)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "locate", "2 or 3", params == null ? 0 : params.size());
        }
        String substr = params.get(0).toSql();
        String str = params.get(1).toSql();
        StringBuilder sb = new StringBuilder("STRPOS(");
        if (params.size() == 3) {
            String pos = params.get(2).toSql();
            // With a start position the search runs on the tail of the string, and a hit is
            // shifted back into full-string positions. For LOCATE('b','abcb',3), the tail 'cb'
            // gives 2, and 2+3-1 = 4. A miss stays 0 through the CASE.
            String found = "STRPOS(substr(" + str + ", " + pos + "), " + substr + ")";
            return "CASE " + found + " WHEN 0 THEN 0 ELSE " + found + "+" + pos + "-1 END";
        } else {
            sb.append(str).append(", ").append(substr).append(")");
        }
        return sb.toString();
    }

    private static String makeDate(List<QueryField> params) {
        checkFuncParam(MAKEDATE, params, 2);
        String day = params.get(1).toSql();
        // The day may arrive quoted; the quotes are stripped before the numeric check.
        if (StringUtils.startsWith(day, "'") && StringUtils.endsWith(day, "'")) {
            day = StringUtils.replace(day, "'", "");
        }
        if (!NumberUtil.isNumber(day)) {
            return null;
        }
        // The day count is 1-based, so day 1 adds a zero interval to January 1. A non-numeric day,
        // or a day below 1, makes the method return null.
        int dayNum = Integer.parseInt(day) - 1;
        if (dayNum < 0) {
            return null;
        }
        String year = params.get(0).toSql();
        // A plain year value is completed by makeUpYear and written as a January 1 date literal.
        // An expression is truncated to its year instead. MAKEDATE(y, 32) on a column gives
        // "date_trunc('year', y) + interval '31 day'".
        if (params.get(0) instanceof BaseQueryField) {
            year = makeUpYear(year);
            year = "date '" + year + "-01-01'";
        } else {
            year = "date_trunc('year', " + year + ")";
        }
        return year + " + interval '" + dayNum + " day'";
    }

    private static String month(List<QueryField> params) {
        checkFuncParam(MONTH, params, 1);
        return "date_part('month'," + dateStrHandling(params.get(0)) + ")::integer";
    }

    private static String now(List<QueryField> params) {
        return "now()";
    }

    private static String quarter(List<QueryField> params) {
        checkFuncParam(QUARTER, params, 1);
        return "date_part('quarter'," + dateStrHandling(params.get(0)) + ")::integer";
    }

    private static String sleep(List<QueryField> params) {
        // pg_sleep takes seconds, as MySQL SLEEP does. The argument count is not checked, and only
        // the first argument is read.
        return "pg_sleep(" + params.get(0).toSql() + ")";
    }

    private static String strToDate(List<QueryField> params) {
        checkFuncParam(STR_TO_DATE, params, 2);
        String formatStr = castMysqlDateFmt(params.get(1).toSql());
        // The MySQL format string is converted by castMysqlDateFmt before PostgreSQL parses the
        // text with it.
        return "to_timestamp(" + params.get(0).toSql() + ", " + formatStr + ")";
    }

    private static String subDate(List<QueryField> params) {
       return dateOperate(params, SUBDATE);
    }

    private static String substr(List<QueryField> params) {
        // The helper returns the string, start position and optional length under the keys str,
        // pos and len. A null map is passed on as a null result.
        Map<String, String> map = analysisSubstrParam(params);
        if (null == map) {
            return null;
        }
        StringBuilder sb = new StringBuilder("substring(");
        sb.append(map.get("str")).append(" from ");
        String str = map.get("str");

        String pos = map.get("pos");
        if (StringUtils.startsWith(pos, "'") && StringUtils.endsWith(pos, "'")) {
            pos = StringUtils.replace(pos, "'", "");
        }
        // A negative start counts from the end of the string. For SUBSTR(s, -3, 2), pos becomes
        // "length(s)-3+1", and the output is "substring(s from length(s)-3+1 for 2)".
        if (StringUtils.startsWith(pos, "-")) {
            pos = "length(" + str + ")" + pos + "+1";
        }

        sb.append(pos);

        if (map.containsKey("len")) {
            sb.append(" for ").append(map.get("len"));
        }
        sb.append(")");
        return sb.toString();
    }

    private static String timeFormat(List<QueryField> params) {
        checkFuncParam(TIME_FORMAT, params, 2);
        String formatStr = castMysqlDateFmt(params.get(1).toSql());
        // The first argument is always read as a time literal when quoted, never as a timestamp.
        return "to_char(" + timeStrHandling(params.get(0)) + ", " + formatStr + ")";
    }

    private static String timestampDiff(List<QueryField> params) {
        checkFuncParam(TIMESTAMPDIFF, params, 3);
        String unit = params.get(0).toSql();
        // The unit is the first argument. Its TimestampDiffEnum value is appended as text right
        // after the date_part call, inside trunc.
        TimestampDiffEnum tsdEnum = TimestampDiffEnum.getEnum(unit);
        // The argument order is reversed in the subtraction: the third argument minus the second.
        return "trunc(date_part('day', " + dateStrHandling(params.get(2)) + "-" + dateStrHandling(params.get(1)) +")" + tsdEnum.getValue() + ")";
    }

    private static String toDays(List<QueryField> params) {
        checkFuncParam(TO_DAYS, params, 1);
        // The day count between the value and the first day of year 1 is truncated, and the
        // constant 366 is then added.
        return "trunc(date_part('day', " + dateStrHandling(params.get(0)) + " - timestamp '0001-01-01')) + 366";
    }

    private static String trim(List<QueryField> params) {
        checkFuncParam(TRIM, params, 1);
        // A bare numeric literal is quoted so trim receives text; 42 becomes trim('42'). Other
        // fields are rendered through subFunction.
        if (params.get(0) instanceof BaseQueryField) {
            String str = params.get(0).toSql();
            if (NumberUtil.isNumber(str)) {
                str = "'" + str + "'";
            }
            return "trim(" + str + ")";
        }
        return "trim(" + subFunction(params) + ")";
    }

    private static String unixTimestamp(List<QueryField> params) {
        // A null or empty list is accepted and means "now"; only a list of more than one argument
        // is rejected.
        if (CollectionUtils.isNotEmpty(params) && params.size() != 1) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "unix_timestamp", "0 or 1", params.size());
        }
        String date = "now()";
        if (CollectionUtils.isNotEmpty(params)) {
            date = dateStrHandling(params.get(0));
        }
        // date_part('epoch', ...) gives fractional seconds; the integer cast matches MySQL's
        // whole-second result.
        return "(date_part('epoch'," + date + "))::integer";
    }

    private static String user(List<QueryField> params) {
        return "user";
    }

    private static String uuid(List<QueryField> params) {
        // uuid_generate_v4 comes from PostgreSQL's uuid-ossp extension, which the target database
        // must have installed.
        return "uuid_generate_v4()";
    }

    private static String version(List<QueryField> params) {
        return "version()";
    }

    private static String week(List<QueryField> params) {
        checkFuncParam(WEEK, params, 1);
        return "date_part('week'," + dateStrHandling(params.get(0)) + ")::integer";
    }

    private static String weekday(List<QueryField> params) {
        checkFuncParam(WEEKDAY, params, 1);
        // isodow runs from 1 (Monday) to 7 (Sunday); subtracting one gives MySQL WEEKDAY's range
        // of 0 (Monday) to 6.
        return "(date_part('isodow'," + dateStrHandling(params.get(0)) + ")::integer-1)";
    }

    private static String year(List<QueryField> params) {
        checkFuncParam(YEAR, params, 1);
        return "date_part('year'," + dateStrHandling(params.get(0)) + ")::integer";
    }

    private static String yearWeek(List<QueryField> params) {
        checkFuncParam(YEARWEEK, params, 1);
        String date = dateStrHandling(params.get(0));
        // The ISO year is joined with the week number padded to two digits, so week 5 adds "05"
        // after the year.
        return "date_part('isoyear'," + date + ")::text || lpad(date_part('week'," + date + ")::text, 2, '0')";
    }

    static {
        // Each FunctionType appears once. CURDATE/CURRENT_DATE, DAY/DAYOFMONTH, SUBSTR/SUBSTRING
        // and SCHEMA/DATABASE are aliases that share translators. So do the five now() names and
        // the four user names.
        PG_FUNC_MAP.put(ADDDATE, PostgreSqlFuncParser::addDate);
        PG_FUNC_MAP.put(CAST, PostgreSqlFuncParser::cast);
        PG_FUNC_MAP.put(CONVERT, PostgreSqlFuncParser::convert);
        PG_FUNC_MAP.put(CURDATE, PostgreSqlFuncParser::currentDate);
        PG_FUNC_MAP.put(CURRENT_DATE, PostgreSqlFuncParser::currentDate);
        PG_FUNC_MAP.put(CURRENT_TIMESTAMP, PostgreSqlFuncParser::now);
        PG_FUNC_MAP.put(CURTIME, PostgreSqlFuncParser::curtime);
        PG_FUNC_MAP.put(CURRENT_TIME, PostgreSqlFuncParser::curtime);
        PG_FUNC_MAP.put(CURRENT_USER, PostgreSqlFuncParser::user);
        PG_FUNC_MAP.put(DATABASE, PostgreSqlFuncParser::database);
        PG_FUNC_MAP.put(DATE_ADD, PostgreSqlFuncParser::dateAdd);
        PG_FUNC_MAP.put(DATEDIFF, PostgreSqlFuncParser::dateDiff);
        PG_FUNC_MAP.put(DATE_FORMAT, PostgreSqlFuncParser::dateFormat);
        PG_FUNC_MAP.put(DATE_SUB, PostgreSqlFuncParser::dateSub);
        PG_FUNC_MAP.put(DAY, PostgreSqlFuncParser::day);
        PG_FUNC_MAP.put(DAYOFMONTH, PostgreSqlFuncParser::day);
        PG_FUNC_MAP.put(DAYOFYEAR, PostgreSqlFuncParser::dayOfYear);
        PG_FUNC_MAP.put(FIND_IN_SET, PostgreSqlFuncParser::findInSet);
        PG_FUNC_MAP.put(FROM_UNIXTIME, PostgreSqlFuncParser::fromUnixTime);
        PG_FUNC_MAP.put(GROUP_CONCAT, PostgreSqlFuncParser::groupConcat);
        PG_FUNC_MAP.put(IFNULL, PostgreSqlFuncParser::ifNull);
        PG_FUNC_MAP.put(INSTR, PostgreSqlFuncParser::instr);
        PG_FUNC_MAP.put(LAST_DAY, PostgreSqlFuncParser::lastDay);
        PG_FUNC_MAP.put(LENGTH, PostgreSqlFuncParser::length);
        PG_FUNC_MAP.put(LOCALTIME, PostgreSqlFuncParser::now);
        PG_FUNC_MAP.put(LOCALTIMESTAMP, PostgreSqlFuncParser::now);
        PG_FUNC_MAP.put(LOCATE, PostgreSqlFuncParser::locate);
        PG_FUNC_MAP.put(MAKEDATE, PostgreSqlFuncParser::makeDate);
        PG_FUNC_MAP.put(MONTH, PostgreSqlFuncParser::month);
        PG_FUNC_MAP.put(NOW, PostgreSqlFuncParser::now);
        PG_FUNC_MAP.put(QUARTER, PostgreSqlFuncParser::quarter);
        PG_FUNC_MAP.put(SCHEMA, PostgreSqlFuncParser::database);
        PG_FUNC_MAP.put(SESSION_USER, PostgreSqlFuncParser::user);
        PG_FUNC_MAP.put(SLEEP, PostgreSqlFuncParser::sleep);
        PG_FUNC_MAP.put(STR_TO_DATE, PostgreSqlFuncParser::strToDate);
        PG_FUNC_MAP.put(SUBDATE, PostgreSqlFuncParser::subDate);
        PG_FUNC_MAP.put(SUBSTR, PostgreSqlFuncParser::substr);
        PG_FUNC_MAP.put(SUBSTRING, PostgreSqlFuncParser::substr);
        PG_FUNC_MAP.put(SYSDATE, PostgreSqlFuncParser::now);
        PG_FUNC_MAP.put(SYSTEM_USER, PostgreSqlFuncParser::user);
        PG_FUNC_MAP.put(TIME_FORMAT, PostgreSqlFuncParser::timeFormat);
        PG_FUNC_MAP.put(TIMESTAMPDIFF, PostgreSqlFuncParser::timestampDiff);
        PG_FUNC_MAP.put(TO_DAYS, PostgreSqlFuncParser::toDays);
        PG_FUNC_MAP.put(TRIM, PostgreSqlFuncParser::trim);
        PG_FUNC_MAP.put(UNIX_TIMESTAMP, PostgreSqlFuncParser::unixTimestamp);
        PG_FUNC_MAP.put(USER, PostgreSqlFuncParser::user);
        PG_FUNC_MAP.put(UUID, PostgreSqlFuncParser::uuid);
        PG_FUNC_MAP.put(VERSION, PostgreSqlFuncParser::version);
        PG_FUNC_MAP.put(WEEK, PostgreSqlFuncParser::week);
        PG_FUNC_MAP.put(WEEKDAY, PostgreSqlFuncParser::weekday);
        PG_FUNC_MAP.put(YEAR, PostgreSqlFuncParser::year);
        PG_FUNC_MAP.put(YEARWEEK, PostgreSqlFuncParser::yearWeek);
    }
}
