/*
 * Turns MySQL function calls, given as parsed QueryField argument lists, into Oracle SQL text.
 * Every handler is private, so the public static map filled in the static block is the only way
 * in: a caller looks up a FunctionType and applies the handler to the arguments. Each handler
 * checks the argument count, either through the inherited checkFuncParam or with its own size
 * test, renders the arguments with toSql and joins them into an Oracle expression. Date arguments
 * pass through dateStrHandling, which turns quoted literals into to_date calls. Some handlers
 * return null for input they cannot map, and others throw SqlParserRuntimeException.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql;

import cn.hutool.core.util.NumberUtil;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BinaryQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.IntervalQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.NamedListQueryField;
import com.zalmevel.sqlparser.domain.parser.service.impl.FunctionParserImpl;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.enums.TimestampDiffEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.util.IntervalUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class OracleFuncParser extends FunctionParserImpl {

    /**
     * Maps each supported function type to a handler that returns Oracle SQL text. Several
     * synonyms share one handler: NOW, SYSDATE, LOCALTIME, LOCALTIMESTAMP and CURRENT_TIMESTAMP
     * all give SYSDATE. The map is mutable and filled only by the static block, so a type missing
     * from it has no Oracle rendering here.
     */
    public static Map<FunctionType, Function<List<QueryField>, String>> ORACLE_FUNC_MAP = new HashMap<>();

    static {
        ORACLE_FUNC_MAP.put(FunctionType.ADDDATE, OracleFuncParser::addDate);
        ORACLE_FUNC_MAP.put(FunctionType.CAST, OracleFuncParser::cast);
        ORACLE_FUNC_MAP.put(FunctionType.CEILING, OracleFuncParser::ceiling);
        ORACLE_FUNC_MAP.put(FunctionType.CHAR_LENGTH, OracleFuncParser::charLength);
        ORACLE_FUNC_MAP.put(FunctionType.CHARACTER_LENGTH, OracleFuncParser::charLength);
        ORACLE_FUNC_MAP.put(FunctionType.CONCAT, OracleFuncParser::concat);
        ORACLE_FUNC_MAP.put(FunctionType.CONCAT_WS, OracleFuncParser::concatWS);
        ORACLE_FUNC_MAP.put(FunctionType.CONVERT, OracleFuncParser::convert);
        ORACLE_FUNC_MAP.put(FunctionType.COUNT, OracleFuncParser::count);
        ORACLE_FUNC_MAP.put(FunctionType.CURDATE, OracleFuncParser::currentDate);
        ORACLE_FUNC_MAP.put(FunctionType.CURRENT_DATE, OracleFuncParser::currentDate);
        ORACLE_FUNC_MAP.put(FunctionType.CURRENT_TIMESTAMP, OracleFuncParser::now);
        ORACLE_FUNC_MAP.put(FunctionType.CURTIME, OracleFuncParser::curtime);
        ORACLE_FUNC_MAP.put(FunctionType.CURRENT_TIME, OracleFuncParser::curtime);
        ORACLE_FUNC_MAP.put(FunctionType.CURRENT_USER, OracleFuncParser::user);
        ORACLE_FUNC_MAP.put(FunctionType.DATABASE, OracleFuncParser::database);
        ORACLE_FUNC_MAP.put(FunctionType.DATE, OracleFuncParser::date);
        ORACLE_FUNC_MAP.put(FunctionType.DATE_ADD, OracleFuncParser::dateAdd);
        ORACLE_FUNC_MAP.put(FunctionType.DATEDIFF, OracleFuncParser::dateDiff);
        ORACLE_FUNC_MAP.put(FunctionType.DATE_FORMAT, OracleFuncParser::dateFormat);
        ORACLE_FUNC_MAP.put(FunctionType.DATE_SUB, OracleFuncParser::dateSub);
        ORACLE_FUNC_MAP.put(FunctionType.DAY, OracleFuncParser::day);
        ORACLE_FUNC_MAP.put(FunctionType.DAYOFMONTH, OracleFuncParser::dayOfMonth);
        ORACLE_FUNC_MAP.put(FunctionType.DAYOFYEAR, OracleFuncParser::dayOfYear);
        ORACLE_FUNC_MAP.put(FunctionType.FIND_IN_SET, OracleFuncParser::findInSet);
        ORACLE_FUNC_MAP.put(FunctionType.FROM_UNIXTIME, OracleFuncParser::fromUnixTime);
        ORACLE_FUNC_MAP.put(FunctionType.GROUP_CONCAT, OracleFuncParser::groupConcat);
        ORACLE_FUNC_MAP.put(FunctionType.IFNULL, OracleFuncParser::ifNull);
        ORACLE_FUNC_MAP.put(FunctionType.INSTR, OracleFuncParser::instr);
        ORACLE_FUNC_MAP.put(FunctionType.LAST_DAY, OracleFuncParser::lastDay);
        ORACLE_FUNC_MAP.put(FunctionType.LEFT, OracleFuncParser::left);
        ORACLE_FUNC_MAP.put(FunctionType.LENGTH, OracleFuncParser::length);
        ORACLE_FUNC_MAP.put(FunctionType.LOCALTIME, OracleFuncParser::now);
        ORACLE_FUNC_MAP.put(FunctionType.LOCALTIMESTAMP, OracleFuncParser::now);
        ORACLE_FUNC_MAP.put(FunctionType.LOCATE, OracleFuncParser::locate);
        ORACLE_FUNC_MAP.put(FunctionType.MAKEDATE, OracleFuncParser::makeDate);
        ORACLE_FUNC_MAP.put(FunctionType.MONTH, OracleFuncParser::month);
        ORACLE_FUNC_MAP.put(FunctionType.NOW, OracleFuncParser::now);
        ORACLE_FUNC_MAP.put(FunctionType.POSITION, OracleFuncParser::position);
        ORACLE_FUNC_MAP.put(FunctionType.QUARTER, OracleFuncParser::quarter);
        ORACLE_FUNC_MAP.put(FunctionType.RIGHT, OracleFuncParser::right);
        ORACLE_FUNC_MAP.put(FunctionType.SCHEMA, OracleFuncParser::database);
        ORACLE_FUNC_MAP.put(FunctionType.SESSION_USER, OracleFuncParser::user);
        ORACLE_FUNC_MAP.put(FunctionType.STR_TO_DATE, OracleFuncParser::strToDate);
        ORACLE_FUNC_MAP.put(FunctionType.SUBDATE, OracleFuncParser::subDate);
        ORACLE_FUNC_MAP.put(FunctionType.SUBSTR, OracleFuncParser::substr);
        ORACLE_FUNC_MAP.put(FunctionType.SUBSTRING, OracleFuncParser::substr);
        ORACLE_FUNC_MAP.put(FunctionType.SYSDATE, OracleFuncParser::now);
        ORACLE_FUNC_MAP.put(FunctionType.SYSTEM_USER, OracleFuncParser::user);
        ORACLE_FUNC_MAP.put(FunctionType.TIME_FORMAT, OracleFuncParser::timeFormat);
        ORACLE_FUNC_MAP.put(FunctionType.TIMESTAMPDIFF, OracleFuncParser::timestampDiff);
        ORACLE_FUNC_MAP.put(FunctionType.TO_DAYS, OracleFuncParser::toDays);
        ORACLE_FUNC_MAP.put(FunctionType.TRIM, OracleFuncParser::trim);
        ORACLE_FUNC_MAP.put(FunctionType.UNIX_TIMESTAMP, OracleFuncParser::unixTimestamp);
        ORACLE_FUNC_MAP.put(FunctionType.USER, OracleFuncParser::user);
        ORACLE_FUNC_MAP.put(FunctionType.UUID, OracleFuncParser::uuid);
        ORACLE_FUNC_MAP.put(FunctionType.VERSION, OracleFuncParser::version);
        ORACLE_FUNC_MAP.put(FunctionType.WEEK, OracleFuncParser::week);
        ORACLE_FUNC_MAP.put(FunctionType.WEEKDAY, OracleFuncParser::weekday);
        ORACLE_FUNC_MAP.put(FunctionType.YEAR, OracleFuncParser::year);
        ORACLE_FUNC_MAP.put(FunctionType.YEARWEEK, OracleFuncParser::yearWeek);
    }

    private static String addDate(List<QueryField> params) {
        return dateOperate(params, FunctionType.ADDDATE);
    }

    private static String cast(List<QueryField> params) {
        // Only the first and third entries are rendered, as the expression and the target type.
        // The second entry is counted but not used.
        checkFuncParam(FunctionType.CAST, params, 3);
        return "cast(" + params.get(0).toSql() + " as " + convertTypeHanding(params.get(2).toSql()) + ")";
    }

    private static String ceiling(List<QueryField> params) {
        checkFuncParam(FunctionType.CEILING, params, 1);
        return "ceil(" + params.get(0).toSql() + ")";
    }

    private static String charLength(List<QueryField> params) {
        checkFuncParam(FunctionType.CHAR_LENGTH, params, 1);
        // Oracle length counts characters, which matches MySQL CHAR_LENGTH. Byte length is handled
        // separately in length().
        return "length(" + params.get(0).toSql() + ")";
    }

    private static String concat(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "concat", ">0", 0);
        }
        // A null entry in the list makes the whole result null instead of rendering a partial
        // concatenation.
        if (params.stream().anyMatch(Objects::isNull)) {
            return null;
        }
        // Joins with Oracle's || operator, so concat(a, b, c) becomes a || b || c.
        return params.stream().map(Dml::toSql).collect(Collectors.joining(" || "));
    }

    private static String concatWS(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || params.size() < 2) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "concat", ">1", params == null ? 0 : params.size());
        }
        String split = params.get(0).toSql();
        if (split == null) {
            return null;
        }
        // Removes the separator from the caller's own list, so the list holds only the values
        // after this call. Null entries among those values are filtered out, not rendered.
        params.remove(0);
        // Wraps the separator so it sits between each pair of values. With separator ',' and
        // values a and b, the output is a || ',' || b.
        split = String.format(" || %s || ", split);
        return params.stream().filter(Objects::nonNull).map(Dml::toSql).collect(Collectors.joining(split));
    }

    private static String convert(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "convert", "1 or 2", params == null ? 0 : params.size());
        }
        if (params.size() == 1) {
            String param = params.get(0).toSql();
            // The lowercase keyword is used when present, otherwise the uppercase one. For "x
            // using utf8" the split gives the expression "x " and the name " utf8", so the output
            // is convert(x , ' utf8').
            String usingStr = StringUtils.contains(param, "using") ? "using" : "USING";
            String expr = StringUtils.substringBeforeLast(param, usingStr);
            String transcodingName = StringUtils.substringAfterLast(param, usingStr);
            return "convert(" + expr + ", '" + transcodingName + "')";
        }
        // With two arguments, MySQL CONVERT(expr, type) is rendered as an Oracle cast through the
        // same type mapping that cast() uses.
        String type = convertTypeHanding(params.get(1).toSql());
        return "cast(" + params.get(0).toSql() + " as " + type + ")";
    }

    private static String convertTypeHanding(String paramRight) {
        if (StringUtils.equalsIgnoreCase("unsigned", paramRight)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSIGNED_NOT_SUPPORTED);
        }
        // The input is lowercased first, so DATETIME also matches. At each position replaceEach
        // takes the first search string in array order, so "datetime" is replaced whole by DATE
        // before "time" can match inside it. Example: decimal(10,2) becomes NUMBER(10,2).
        return StringUtils.replaceEach(paramRight.toLowerCase(),
                new String[]{"binary", "datetime", "time", "decimal", "signed"},
                new String[]{"RAW", "DATE", "DATE", "NUMBER", "INT"});
    }


    private static String count(List<QueryField> params) {
        checkFuncParam(FunctionType.COUNT, params, 1);
        QueryField queryField = params.get(0);
        if (queryField instanceof BinaryQueryField) {
            BinaryQueryField binaryQueryField = (BinaryQueryField) queryField;
            QueryField leftQueryField = binaryQueryField.getLeftQueryField();
            QueryField rightQueryField = binaryQueryField.getRightQueryField();
            String stringQueryField = binaryQueryField.getStringQueryField();
            // Matches the MySQL idiom COUNT(expr OR NULL), which counts rows where expr is true.
            // For example, count(a > 1 or null) becomes count(case when a > 1 then 1 end). Any
            // other binary form falls through to the plain count.
            if (null != rightQueryField && StringUtils.equalsIgnoreCase("NULL", rightQueryField.toSql()) && StringUtils.equalsIgnoreCase("OR", stringQueryField)) {
                return "count(case when " + leftQueryField.toSql() + " then 1 end)";
            }
        }
        return "count(" + subFunction(params) + ")";
    }

    private static String currentDate(List<QueryField> params) {
        // trunc drops the time part of sysdate, leaving only the current day.
        return "trunc(sysdate)";
    }

    private static String curtime(List<QueryField> params) {
        return "to_char(sysdate,'hh24:mi:ss')";
    }

    private static String database(List<QueryField> params) {
        return "SYS_CONTEXT('USERENV','CURRENT_SCHEMA')";
    }

    private static String date(List<QueryField> params) {
        checkFuncParam(FunctionType.DATE, params, 1);
        return "trunc(" + dateStrHandling(params.get(0)) + ")";
    }

    /**
     * Only values wrapped in single quotes are treated as literals. Column names and function
     * calls pass through unchanged.
     */
    private static String dateStrHandling(QueryField queryField) {
        String param = queryField.toSql();
        if (StringUtils.startsWith(param, "'") && StringUtils.endsWith(param, "'")) {
            // A quoted value with a colon and no hyphen is read as a time of day. Any other quoted
            // value gets the full date-time mask.
            if (StringUtils.contains(param, ":") && !StringUtils.contains(param, "-")) {
                param = "to_date(" + param + ",'hh24:mi:ss')";
            } else {
                param = "to_date(" + param + ",'yyyy-mm-dd hh24:mi:ss')";
            }
        }
        return param;
    }

    /**
     * Like dateStrHandling, except that every quoted literal gets the time-of-day mask.
     */
    private static String timeStrHandling(QueryField queryField) {
        String param = queryField.toSql();
        if (StringUtils.startsWith(param, "'") && StringUtils.endsWith(param, "'")) {
            param = "to_date(" + param + ",'hh24:mi:ss')";
        }
        return param;
    }

    private static String dateAdd(List<QueryField> params) {
        return dateOperate(params, FunctionType.DATE_ADD);
    }

    private static String dateOperate(List<QueryField> params, FunctionType functionType) {
        checkFuncParam(functionType, params, 2);
        String firstParamStr = dateStrHandling(params.get(0));
        String funcName = functionType.name();
        // Only the subtracting variants flip the sign. The enum name is passed on and also used in
        // error messages.
        boolean minus = FunctionType.DATE_SUB.equals(functionType) || FunctionType.SUBDATE.equals(functionType);
        QueryField queryField = params.get(1);
        if (queryField instanceof IntervalQueryField) {
            // An INTERVAL argument is rendered by IntervalUtil, which also receives the subtract
            // flag.
            return IntervalUtil.oracleIntervalHanding(minus, firstParamStr, funcName, (IntervalQueryField) queryField);
        } else if (FunctionType.ADDDATE.equals(functionType) || FunctionType.SUBDATE.equals(functionType)) {
            String expr = queryField.toSql();
            if (StringUtils.startsWith(expr, "'") && StringUtils.endsWith(expr, "'")) {
                expr = StringUtils.replace(expr, "'", "");
            }
            // XOR of the argument's own sign and the subtract flag gives the final operator.
            // SUBDATE(d, -3) has a leading minus and the subtract flag, so the flag is false and
            // the result is d+3. ADDDATE(d, 3) gives d+3, and SUBDATE(d, 3) gives d-3.
            boolean operatorFlag = StringUtils.startsWith(expr, "-") ^ minus;
            expr = StringUtils.removeStart(expr, "-");
            return firstParamStr + (operatorFlag ? "-" : "+") + expr;
        } else {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.FUNC_PARAM_ERROR, funcName, queryField.toSql());
        }
    }

    private static String dateDiff(List<QueryField> params) {
        checkFuncParam(FunctionType.DATEDIFF, params, 2);
        // Both sides are truncated before subtracting, so the time parts are ignored and the
        // result is a whole number of days.
        return "(trunc(" + dateStrHandling(params.get(0)) + ")-trunc(" + dateStrHandling(params.get(1)) + "))";
    }

    private static String dateFormat(List<QueryField> params) {
        checkFuncParam(FunctionType.DATE_FORMAT, params, 2);
        // castMysqlDateFmt converts the MySQL format string. The rest of this method compares its
        // result with the literal 'D'.
        String formatStr = castMysqlDateFmt(params.get(1).toSql());
        String result = "to_char(" + dateStrHandling(params.get(0)) + ", " + formatStr + ")";
        if (StringUtils.equals("'D'", formatStr)) {
            // 日期：周信息oracle从周日开始，mysql从周一开始
            return result + "-1";
        }
        return result;
    }

    private static String dateSub(List<QueryField> params) {
        return dateOperate(params, FunctionType.DATE_SUB);
    }

    private static String day(List<QueryField> params) {
        checkFuncParam(FunctionType.DAY, params, 1);
        // This output is the same as dayOfMonth apart from the case of the mask.
        return "to_char(" + dateStrHandling(params.get(0)) + ",'dd')";
    }

    private static String dayOfMonth(List<QueryField> params) {
        checkFuncParam(FunctionType.DAYOFMONTH, params, 1);
        return "to_char(" + dateStrHandling(params.get(0)) + ",'DD')";
    }

    private static String dayOfYear(List<QueryField> params) {
        checkFuncParam(FunctionType.DAYOFYEAR, params, 1);
        return "to_char(" + dateStrHandling(params.get(0)) + ",'DDD')";
    }

    private static String findInSet(List<QueryField> params) {
        checkFuncParam(FunctionType.FIND_IN_SET, params, 2);
        // Commas are added on both sides so that only whole items match. The position of ",x," is
        // found in ",list,".
        String pos = "instr(','||" + params.get(1).toSql() + "||',', ','||" + params.get(0).toSql() + "||',')";
        // The commas before the match are counted by removing the other characters: position minus
        // non-comma length. For list a,b,c and item b, the match is at 3, substr gives ",a,",
        // removing commas leaves "a" (length 1), and 3-1=2. When there is no match the position is
        // 0, the empty substring gives null, nvl makes it 0, and the result is 0. The list
        // expression appears several times in the output.
        return "(" + pos + "-nvl(length(replace(substr(','||" + params.get(1).toSql() + "||',', 1, " + pos + "), ',')), 0))";
    }

    private static String fromUnixTime(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "from_unixtime", "1 or 2", params == null ? 0 : params.size());
        }
        StringBuilder builder = new StringBuilder();
        // With a format argument, the date expression is wrapped in to_char. Without one, the
        // Oracle date itself is returned.
        if (params.size() == 2) {
            builder.append("to_char((");
        }
        builder.append("to_date('19700101','yyyymmdd') + ").append(params.get(0).toSql())
                .append("/86400 + to_number(substr(tz_offset(sessiontimezone),1,3))/24");
        if (params.size() == 2) {
            builder.append("),").append(castMysqlDateFmt(params.get(1).toSql())).append(")");
        }
        return builder.toString();
    }

    private static String groupConcat(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, ">0", 0);
        }
        StringBuilder sb = new StringBuilder("LISTAGG(");
        StringBuilder orderBySb = new StringBuilder(") WITHIN GROUP (ORDER BY ");
        groupConcatToAgg(params, sb, orderBySb);
        // Only sb is returned, so everything after the opening LISTAGG( must be appended to sb by
        // groupConcatToAgg. The ORDER BY builder affects the output only through that call.
        return sb.toString();
    }

    private static String ifNull(List<QueryField> params) {
        checkFuncParam(FunctionType.IFNULL, params, 2);
        // Both arguments are passed unchanged to nvl, which has MySQL IFNULL's argument order.
        return "nvl(" + subFunction(params) + ")";
    }

    private static String instr(List<QueryField> params) {
        checkFuncParam(FunctionType.INSTR, params, 2);
        return "instr(" + subFunction(params) + ")";
    }

    private static String lastDay(List<QueryField> params) {
        checkFuncParam(FunctionType.LAST_DAY, params, 1);
        // The result is a text value, not an Oracle date, because last_day is wrapped in to_char.
        return "to_char(last_day(" + dateStrHandling(params.get(0)) + "),'yyyy-mm-dd')";
    }

    private static String left(List<QueryField> params) {
        checkFuncParam(FunctionType.LEFT, params, 2);
        // Oracle substr counts from 1, so LEFT(s, n) becomes the first n characters.
        return "substr(" + params.get(0).toSql() + ", 1, " + params.get(1).toSql() + ")";
    }


    private static String length(List<QueryField> params) {
        // lengthb counts bytes, matching MySQL LENGTH. No argument count check is made here.
        return "lengthb(" + subFunction(params) + ")";
    }

    private static String locate(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 2 && params.size() != 3)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "locate", "2 or 3", params == null ? 0 : params.size());
        }
        StringBuilder sb = new StringBuilder("instr(");
        // MySQL LOCATE(sub, str[, pos]) puts the substring first, and Oracle instr puts it second,
        // so the first two arguments are swapped. A third argument is passed through as the start
        // position.
        sb.append(params.get(1).toSql()).append(", ").append(params.get(0).toSql());
        if (params.size() == 3) {
            sb.append(", ").append(params.get(2).toSql());
        }
        sb.append(")");
        return sb.toString();
    }

    private static String makeDate(List<QueryField> params) {
        checkFuncParam(FunctionType.MAKEDATE, params, 2);
        String day = params.get(1).toSql();
        if (StringUtils.startsWith(day, "'") && StringUtils.endsWith(day, "'")) {
            day = StringUtils.replace(day, "'", "");
        }
        // A non-numeric or non-positive day count makes the whole result null. Quotes are stripped
        // first, so '5' and 5 are treated the same.
        if (!NumberUtil.isNumber(day) || Integer.parseInt(day) <= 0) {
            return null;
        }
        String year = params.get(0).toSql();
        // A literal year is normalised by makeUpYear and becomes a quoted first-of-January string.
        // Any other expression is formatted to its year with to_char.
        if (params.get(0) instanceof BaseQueryField) {
            year = makeUpYear(year);
            year = "'" + year + "-01-01'";
        } else {
            year = "to_char(" + year + ",'yyyy') || '-01-01'";
        }
        // Day 1 must land on January 1, so one is subtracted. For example, day 32 gives January 1
        // plus 31, which is February 1.
        return "to_date(" + year + ",'yyyy-mm-dd') + " + day + "-1";
    }

    private static String month(List<QueryField> params) {
        checkFuncParam(FunctionType.MONTH, params, 1);
        return "to_char(" + dateStrHandling(params.get(0)) + ",'mm')";
    }

    private static String now(List<QueryField> params) {
        return "SYSDATE";
    }

    private static String position(List<QueryField> params) {
        checkFuncParam(FunctionType.POSITION, params, 1);
        QueryField queryField = params.get(0);
        // POSITION(sub IN str) arrives as a single named list holding the two operands. Any other
        // argument shape is rejected.
        if (!(queryField instanceof NamedListQueryField)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.PARAM_IS_NOT_NAMED_LIST, "position");
        }
        List<QueryField> queryFields = ((NamedListQueryField) queryField).getQueryFields();
        if (CollectionUtils.isEmpty(queryFields) || queryFields.size() != 2) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "position-NamedListQueryField", 2, null == queryFields ? 0 : queryFields.size());
        }
        // As with locate, the operands are swapped so that the searched string comes first for
        // instr.
        return "instr(" + queryFields.get(1).toSql() + ", " + queryFields.get(0).toSql() + ")";
    }

    private static String quarter(List<QueryField> params) {
        checkFuncParam(FunctionType.QUARTER, params, 1);
        return "to_char(" + dateStrHandling(params.get(0)) + ",'Q')";
    }

    private static String right(List<QueryField> params) {
        checkFuncParam(FunctionType.RIGHT, params, 2);
        // A negative start makes Oracle count from the end. The parentheses negate the whole
        // length expression, so n+1 becomes -(n+1), not -n+1.
        return "substr(" + params.get(0).toSql() + ", -(" + params.get(1).toSql() + "))";
    }

    private static String strToDate(List<QueryField> params) {
        checkFuncParam(FunctionType.STR_TO_DATE, params, 2);
        String formatStr = castMysqlDateFmt(params.get(1).toSql());
        // The first argument is passed without dateStrHandling, because it is the string being
        // parsed.
        return "to_date(" + params.get(0).toSql() + ", " + formatStr + ")";
    }

    private static String subDate(List<QueryField> params) {
        return dateOperate(params, FunctionType.SUBDATE);
    }

    private static String substr(List<QueryField> params) {
        // analysisSubstrParam supplies the keys str, pos and optionally len. A null map is passed
        // on as a null result.
        Map<String, String> map = analysisSubstrParam(params);
        if (null == map) {
            return null;
        }
        StringBuilder sb = new StringBuilder("substr(");
        sb.append(map.get("str")).append(", ").append(map.get("pos"));
        if (map.containsKey("len")) {
            sb.append(", ").append(map.get("len"));
        }
        sb.append(")");
        return sb.toString();
    }

    private static String timeFormat(List<QueryField> params) {
        checkFuncParam(FunctionType.TIME_FORMAT, params, 2);
        String formatStr = castMysqlDateFmt(params.get(1).toSql());
        return "to_char(" + timeStrHandling(params.get(0)) + ", " + formatStr + ")";
    }

    private static String timestampDiff(List<QueryField> params) {
        checkFuncParam(FunctionType.TIMESTAMPDIFF, params, 3);
        String unit = params.get(0).toSql();
        // The unit text selects an enum whose value is appended directly after the day difference,
        // inside trunc.
        TimestampDiffEnum tsdEnum = TimestampDiffEnum.getEnum(unit);
        // MySQL TIMESTAMPDIFF(unit, start, end) measures end minus start, so the third argument
        // comes first in the subtraction.
        return "trunc((" + dateStrHandling(params.get(2)) + "-" + dateStrHandling(params.get(1)) + ")" + tsdEnum.getValue() + ")";
    }

    private static String toDays(List<QueryField> params) {
        checkFuncParam(FunctionType.TO_DAYS, params, 1);
        return "TRUNC(" + dateStrHandling(params.get(0)) + " - TO_DATE('0001-01-01','YYYY-MM-DD')) + " + "364";
    }

    private static String trim(List<QueryField> params) {
        checkFuncParam(FunctionType.TRIM, params, 1);
        return "trim(" + subFunction(params) + ")";
    }

    private static String unixTimestamp(List<QueryField> params) {
        // A null or empty list means no argument and is allowed. Only a list of two or more
        // entries is rejected.
        if (CollectionUtils.isNotEmpty(params) && params.size() != 1) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "unix_timestamp", "0 or 1", params.size());
        }
        StringBuilder sb = new StringBuilder("((");
        if (CollectionUtils.isEmpty(params)) {
            sb.append("sysdate ");
        } else {
            sb.append(dateStrHandling(params.get(0)));
        }
        // This reverses fromUnixTime: the days since the epoch are multiplied by 86400, and the
        // session's whole-hour offset times 3600 is subtracted, which gives UTC seconds.
        sb.append("- to_date('19700101','yyyymmdd'))*86400 - to_number(substr(tz_offset(sessiontimezone),1,3))*3600)");
        return sb.toString();
    }


    private static String user(List<QueryField> params) {
        return "user";
    }

    private static String uuid(List<QueryField> params) {
        return "RAWTOHEX(SYS_GUID())";
    }

    private static String version(List<QueryField> params) {
        // Renders a scalar subquery that reads the version from Oracle's product_component_version
        // view.
        return "(select version from product_component_version)";
    }

    private static String week(List<QueryField> params) {
        // One or two arguments are accepted. Only the first is rendered, with Oracle's WW
        // week-of-year mask.
        if (CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "week", "1 or 2", params == null ? 0 : params.size());
        }
        return "to_char(" + dateStrHandling(params.get(0)) + ",'WW')";
    }

    private static String weekday(List<QueryField> params) {
        checkFuncParam(FunctionType.WEEKDAY, params, 1);
        String date = dateStrHandling(params.get(0));
        // trunc with IW moves back to the Monday that starts the ISO week. The difference
        // therefore gives Monday 0 through Sunday 6, which is MySQL WEEKDAY numbering.
        return "(trunc(" + date + ")-trunc(" + date + ",'IW'))";
    }

    private static String year(List<QueryField> params) {
        checkFuncParam(FunctionType.YEAR, params, 1);
        return "to_char(" + dateStrHandling(params.get(0)) + ",'yyyy')";
    }

    private static String yearWeek(List<QueryField> params) {
        checkFuncParam(FunctionType.YEARWEEK, params, 1);
        // Joins the year and the WW week number into one string, for example year followed by a
        // two-digit week.
        return "to_char(" + dateStrHandling(params.get(0)) + ",'yyyyWW')";
    }

}
