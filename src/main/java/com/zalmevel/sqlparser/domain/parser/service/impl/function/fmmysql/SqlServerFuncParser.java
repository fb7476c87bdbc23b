/*
 * Translates MySQL function calls into SQL Server expression text, starting from a FunctionType
 * and a list of already-parsed argument fields. SQLSERVER_FUNC_MAP is filled once in the static
 * block and maps each supported type to a static translator here, with several MySQL aliases
 * sharing one translator. A translator checks its argument count, renders each argument with toSql
 * and wraps the pieces in SQL Server syntax. It throws SqlParserRuntimeException for unsupported
 * forms and returns null for some inputs. Date and time formats go through
 * castMysqlDate2SQLServer, which returns a %s template that String.format fills. Day arithmetic
 * goes through dateOperate.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql;

import cn.hutool.core.util.NumberUtil;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * checkFuncParam, subFunction and makeUpYear come from FunctionParserImpl. Every translator is
 * private and static, so it is reached only through SQLSERVER_FUNC_MAP.
 */
public class SqlServerFuncParser extends FunctionParserImpl {

    /**
     * A key with no entry gives null from the HashMap lookup. Each value takes the rendered
     * argument list and returns SQL text, which can be null.
     */
    public static Map<FunctionType, Function<List<QueryField>, String>> SQLSERVER_FUNC_MAP = new HashMap<>();

    static {
        // Aliases share one translator: CURDATE and CURRENT_DATE use currentDate; NOW, LOCALTIME,
        // LOCALTIMESTAMP, SYSDATE and CURRENT_TIMESTAMP use now; the four user types use user;
        // SUBSTR and SUBSTRING use substr.
        SQLSERVER_FUNC_MAP.put(FunctionType.ADDDATE, SqlServerFuncParser::addDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.CAST, SqlServerFuncParser::cast);
        SQLSERVER_FUNC_MAP.put(FunctionType.CEIL, SqlServerFuncParser::ceil);
        SQLSERVER_FUNC_MAP.put(FunctionType.CHAR_LENGTH, SqlServerFuncParser::charLength);
        SQLSERVER_FUNC_MAP.put(FunctionType.CHARACTER_LENGTH, SqlServerFuncParser::charLength);
        SQLSERVER_FUNC_MAP.put(FunctionType.CONCAT, SqlServerFuncParser::concat);
        SQLSERVER_FUNC_MAP.put(FunctionType.CONCAT_WS, SqlServerFuncParser::concatWS);
        SQLSERVER_FUNC_MAP.put(FunctionType.CONVERT, SqlServerFuncParser::convert);
        SQLSERVER_FUNC_MAP.put(FunctionType.COUNT, SqlServerFuncParser::count);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURDATE, SqlServerFuncParser::currentDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURRENT_DATE, SqlServerFuncParser::currentDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURRENT_TIMESTAMP, SqlServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURTIME, SqlServerFuncParser::curtime);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURRENT_TIME, SqlServerFuncParser::curtime);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURRENT_USER, SqlServerFuncParser::user);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATABASE, SqlServerFuncParser::database);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATE, SqlServerFuncParser::date);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATE_ADD, SqlServerFuncParser::dateAdd);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATEDIFF, SqlServerFuncParser::dateDiff);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATE_FORMAT, SqlServerFuncParser::dateFormat);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATE_SUB, SqlServerFuncParser::dateSub);
        SQLSERVER_FUNC_MAP.put(FunctionType.DAY, SqlServerFuncParser::day);
        SQLSERVER_FUNC_MAP.put(FunctionType.DAYOFMONTH, SqlServerFuncParser::dayOfMonth);
        SQLSERVER_FUNC_MAP.put(FunctionType.DAYOFYEAR, SqlServerFuncParser::dayOfYear);
        SQLSERVER_FUNC_MAP.put(FunctionType.FIND_IN_SET, SqlServerFuncParser::findInSet);
        SQLSERVER_FUNC_MAP.put(FunctionType.FORMAT, SqlServerFuncParser::format);
        SQLSERVER_FUNC_MAP.put(FunctionType.FROM_UNIXTIME, SqlServerFuncParser::fromUnixTime);
        SQLSERVER_FUNC_MAP.put(FunctionType.GROUP_CONCAT, SqlServerFuncParser::groupConcat);
        SQLSERVER_FUNC_MAP.put(FunctionType.IFNULL, SqlServerFuncParser::ifNull);
        SQLSERVER_FUNC_MAP.put(FunctionType.INSTR, SqlServerFuncParser::instr);
        SQLSERVER_FUNC_MAP.put(FunctionType.LAST_DAY, SqlServerFuncParser::lastDay);
        SQLSERVER_FUNC_MAP.put(FunctionType.LENGTH, SqlServerFuncParser::length);
        SQLSERVER_FUNC_MAP.put(FunctionType.LOCALTIME, SqlServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.LOCALTIMESTAMP, SqlServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.LOCATE, SqlServerFuncParser::locate);
        SQLSERVER_FUNC_MAP.put(FunctionType.MAKEDATE, SqlServerFuncParser::makeDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.MOD, SqlServerFuncParser::mod);
        SQLSERVER_FUNC_MAP.put(FunctionType.MONTH, SqlServerFuncParser::month);
        SQLSERVER_FUNC_MAP.put(FunctionType.NOW, SqlServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.POSITION, SqlServerFuncParser::position);
        SQLSERVER_FUNC_MAP.put(FunctionType.QUARTER, SqlServerFuncParser::quarter);
        SQLSERVER_FUNC_MAP.put(FunctionType.SCHEMA, SqlServerFuncParser::database);
        SQLSERVER_FUNC_MAP.put(FunctionType.SESSION_USER, SqlServerFuncParser::user);
        SQLSERVER_FUNC_MAP.put(FunctionType.STR_TO_DATE, SqlServerFuncParser::strToDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.SUBDATE, SqlServerFuncParser::subDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.SUBSTR, SqlServerFuncParser::substr);
        SQLSERVER_FUNC_MAP.put(FunctionType.SUBSTRING, SqlServerFuncParser::substr);
        SQLSERVER_FUNC_MAP.put(FunctionType.SYSDATE, SqlServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.SYSTEM_USER, SqlServerFuncParser::user);
        SQLSERVER_FUNC_MAP.put(FunctionType.TIME_FORMAT, SqlServerFuncParser::timeFormat);
        SQLSERVER_FUNC_MAP.put(FunctionType.TIMESTAMPDIFF, SqlServerFuncParser::timestampDiff);
        SQLSERVER_FUNC_MAP.put(FunctionType.TO_DAYS, SqlServerFuncParser::toDays);
        SQLSERVER_FUNC_MAP.put(FunctionType.TRIM, SqlServerFuncParser::trim);
        SQLSERVER_FUNC_MAP.put(FunctionType.UNIX_TIMESTAMP, SqlServerFuncParser::unixTimestamp);
        SQLSERVER_FUNC_MAP.put(FunctionType.USER, SqlServerFuncParser::user);
        SQLSERVER_FUNC_MAP.put(FunctionType.UUID, SqlServerFuncParser::uuid);
        SQLSERVER_FUNC_MAP.put(FunctionType.VERSION, SqlServerFuncParser::version);
        SQLSERVER_FUNC_MAP.put(FunctionType.WEEK, SqlServerFuncParser::week);
        SQLSERVER_FUNC_MAP.put(FunctionType.WEEKDAY, SqlServerFuncParser::weekday);
        SQLSERVER_FUNC_MAP.put(FunctionType.YEAR, SqlServerFuncParser::year);
        SQLSERVER_FUNC_MAP.put(FunctionType.YEARWEEK, SqlServerFuncParser::yearWeek);
    }

    // ADDDATE
    private static String addDate(List<QueryField> params) {
        // Goes through dateOperate's ADDDATE branch, so the second argument can be an INTERVAL
        // field or a bare number of days.
        return dateOperate(params, FunctionType.ADDDATE);
    }

    // CAST
    private static String cast(List<QueryField> params) {
        checkFuncParam(FunctionType.CAST, params, 3);
        // Element 0 is the value and element 2 the target type; element 1 is never read. The type
        // goes through convertTypeHanding, so unsigned throws here as well.
        return "cast(" + params.get(0).toSql() + " as " + convertTypeHanding(params.get(2).toSql()) + ")";
    }

    // CEIL
    private static String ceil(List<QueryField> params) {
        checkFuncParam(FunctionType.CEIL, params, 1);
        // SQL Server's name for this function is ceiling.
        return "ceiling(" + params.get(0).toSql() + ")";
    }

    // CHAR_LENGTH
    // CHARACTER_LENGTH
    private static String charLength(List<QueryField> params) {
        // Both length aliases are checked under FunctionType.CHAR_LENGTH, so CHARACTER_LENGTH
        // errors report that type.
        checkFuncParam(FunctionType.CHAR_LENGTH, params, 1);
        return "Len(" + params.get(0).toSql() + ")";
    }

    // CONCAT
    private static String concat(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "concat", ">0", 0);
        }
        // A null element makes the whole translation a Java null, not the SQL NULL literal.
        if (params.stream().anyMatch(Objects::isNull)) {
            return null;
        }
        return params.stream().map(p -> {
            String paramStr = p.toSql();
            // Numeric text is quoted so that SQL Server's + joins strings instead of adding:
            // concat(1, 2) becomes '1'+'2', which gives '12', not 3.
            if (NumberUtil.isNumber(paramStr)) {
                paramStr = "'" + paramStr + "'";
            }
            return paramStr;
        }).collect(Collectors.joining("+"));
    }

    // CONCAT_WS
    private static String concatWS(List<QueryField> params) {
        // With fewer than two arguments there is no separator and value pair, so the result is
        // null instead of an exception.
        if (CollectionUtils.isEmpty(params) || params.size() < 2) {
            return null;
        }
        String split = params.get(0).toSql();
        if(null == split){
            return null;
        }
        // Removes the separator from the caller's own list, so that list must be mutable and holds
        // only the values afterwards.
        params.remove(0);
        // Wraps the separator in + signs: for separator '-' and values a, 5 the result is
        // a+'-'+'5'.
        split = String.format("+%s+", split);
        // Null elements are dropped instead of nulling the result, unlike concat.
        return params.stream().filter(Objects::nonNull).map(p -> {
            String paramStr = p.toSql();
            if (NumberUtil.isNumber(paramStr)) {
                paramStr = "'" + paramStr + "'";
            }
            return paramStr;
        }).collect(Collectors.joining(split));
    }

    //CONVERT
    private static String convert(List<QueryField> params) {
        //To check the quantity of parameters
        if(CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)){
            // A null list is reported as 0 arguments.
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "convert", "1 or 2", params == null ? 0 : params.size());
        }
        String type;
        if (params.size() == 1) {
            //drop the "using <charset>" part
            String param = params.get(0).toSql();
            // Picks the lowercase keyword if it occurs anywhere and uppercase otherwise. A
            // mixed-case "Using" matches neither, and the text is then returned whole, because
            // substringBeforeLast returns its input when the separator is absent.
            String usingStr = StringUtils.contains(param, "using") ? "using" : "USING";
            // For "x using utf8" this keeps "x " and its trailing space, cutting at the last
            // occurrence.
            return StringUtils.substringBeforeLast(params.get(0).toSql(), usingStr);
        } else {
            // The two-argument form, CONVERT(value, type), becomes a cast with the same type
            // mapping as CAST.
            type = convertTypeHanding(params.get(1).toSql());
            return "cast(" + params.get(0).toSql() + " as " + type + ")";
        }
    }

    // signed maps to bigint, unsigned is not supported
    private static String convertTypeHanding(String paramRight){
        // The match ignores case. Any type other than signed or unsigned is passed through
        // unchanged.
        if (StringUtils.equalsIgnoreCase("unsigned", paramRight)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSIGNED_NOT_SUPPORTED);
        } else if (StringUtils.equalsIgnoreCase("signed", paramRight)) {
            return "bigint";
        }
        return paramRight;
    }

    // COUNT
    private static String count(List<QueryField> params) {
        checkFuncParam(FunctionType.COUNT, params, 1);
        QueryField queryField = params.get(0);
        // Catches the MySQL idiom COUNT(expr OR NULL), parsed as a binary field whose right side
        // renders as NULL and whose operator is OR. It becomes count(case when expr then 1 end),
        // which counts the same rows because the case yields NULL when expr is not true.
        if(queryField instanceof BinaryQueryField){
            BinaryQueryField binaryQueryField = (BinaryQueryField)queryField;
            QueryField leftQueryField = binaryQueryField.getLeftQueryField();
            QueryField rightQueryField = binaryQueryField.getRightQueryField();
            String stringQueryField = binaryQueryField.getStringQueryField();
            if(null != rightQueryField && StringUtils.equalsIgnoreCase("NULL", rightQueryField.toSql()) && StringUtils.equalsIgnoreCase("OR", stringQueryField)){
             return "count(case when " + leftQueryField.toSql() + " then 1 end)" ;
            }
        }
        // Every other argument, including a binary field that fails the test, is rendered through
        // the inherited subFunction.
        return "count(" + subFunction(params) + ")";
    }

    // CURRENT_DATE
    // CURDATE
    private static String currentDate(List<QueryField> params) {
        // Takes no arguments; params is ignored, as in the other constant translators such as
        // curtime, database, now, user, uuid and version.
        return "CONVERT(date,GETDATE(),120)";
    }

    // CURRENT_TIME && CURTIME
    private static String curtime(List<QueryField> params) {
        return "convert(time,getdate(),108)";
    }

    // DATABASE
    // SCHEMA
    private static String database(List<QueryField> params) {
        return "DB_NAME()";
    }

    // DATE
    private static String date(List<QueryField> params) {
        checkFuncParam(FunctionType.DATE, params, 1);
        // Converting to date drops the time part of a datetime argument.
        return "convert(date," + params.get(0).toSql() + ",120)";
    }

    //DATE_ADD
    private static String dateAdd(List<QueryField> params) {
        return dateOperate(params, FunctionType.DATE_ADD);
    }

    /**
     * Shared by ADDDATE, SUBDATE, DATE_ADD and DATE_SUB, and needs exactly two arguments: the date
     * and the amount. An INTERVAL field is handed to IntervalUtil for all four types. A bare
     * amount is accepted only for ADDDATE and SUBDATE, and any other bare amount throws
     * FUNC_PARAM_ERROR.
     */
    private static String dateOperate(List<QueryField> params, FunctionType functionType) {
        checkFuncParam(functionType, params, 2);
        String firstParamStr = params.get(0).toSql();
        String funcName = functionType.name();
        // The subtracting types set minus, which flips the sign applied to the amount.
        boolean minus = FunctionType.DATE_SUB.equals(functionType) || FunctionType.SUBDATE.equals(functionType);
        QueryField queryField = params.get(1);
        if (queryField instanceof IntervalQueryField) {
            return IntervalUtil.sqlServerIntervalHanding(minus, firstParamStr, funcName, (IntervalQueryField) queryField);
        } else if (FunctionType.ADDDATE.equals(functionType) || FunctionType.SUBDATE.equals(functionType)) {
            String expr = queryField.toSql();
            // A quoted literal has every quote removed, so '5' becomes 5 and can be used as a
            // number of days.
            if(StringUtils.startsWith(expr,"'") && StringUtils.endsWith(expr,"'")){
                expr = StringUtils.replace(expr, "'", "");
            }
            // The sign is the XOR of a leading minus and the subtracting type. SUBDATE(d, '-3')
            // gives true XOR true = false, which renders as dateadd(day, 3, d). ADDDATE(d, 5)
            // gives false and renders as dateadd(day, 5, d).
            boolean operatorFlag = StringUtils.startsWith(expr, "-") ^ minus;
            expr = StringUtils.removeStart(expr, "-");
            return "dateadd(day, " + (operatorFlag ? "-" : "") + expr + ", " + firstParamStr +")";
        }
        throw new SqlParserRuntimeException(SqlParserExceptionEnum.FUNC_PARAM_ERROR, funcName, queryField.toSql());
    }

    // DATEDIFF
    private static String dateDiff(List<QueryField> params) {
        checkFuncParam(FunctionType.DATEDIFF, params, 2);
        // The arguments are swapped. MySQL DATEDIFF(a, b) is a minus b in days, while SQL Server
        // datediff(day, start, end) is end minus start, so it gets b as start and a as end.
        return "datediff(day," + params.get(1).toSql() + "," + params.get(0).toSql() + ")";
    }

    // DATE_FORMAT
    private static String dateFormat(List<QueryField> params) {
        checkFuncParam(FunctionType.DATE_FORMAT, params, 2);
        // Builds a template that turns the date into text, because the flag is false.
        // String.format then puts the rendered date where %s stands.
        String formatStr = castMysqlDate2SQLServer(params.get(1).toSql(), false);
        return String.format(formatStr, params.get(0).toSql());
    }

    /**
     * Maps an exact MySQL format string to a SQL Server template with a single %s placeholder.
     * Only the listed patterns are accepted, and any other one throws UNSUPPORTED_DATE_TYPE. So
     * '%Y/%m/%d', or a pattern with extra spaces inside, is rejected.
     */
    private static String castMysqlDate2SQLServer(String dateFormat, boolean strToDate) {
        dateFormat = dateFormat.trim();
        // Single and double quotes are removed anywhere in the format, so both '%Y' and "%Y" match
        // the case "%Y".
        dateFormat = StringUtils.replace(dateFormat, "'", "");
        dateFormat = StringUtils.replace(dateFormat, "\"", "");
        // STR_TO_DATE and FROM_UNIXTIME pass true and get date, datetime or time values for full
        // dates and times. DATE_FORMAT and TIME_FORMAT pass false and get strings, cut with
        // nvarchar(n) to the first n characters of the converted text.
        if (strToDate) {
            switch (dateFormat) {
                case "%Y-%m-%d":
                    return "convert(date,%s,120)";
                case "%Y-%m-%d %H:%i:%s":
                case "%Y-%m-%d %H:%i:%S":
                case "%Y-%m-%d %T":
                case "%Y-%m-%d %H:%i":
                case "%Y-%m-%d %H":
                case "%Y-%m-%d %h":
                case "%Y-%m-%d %k":
                    return "convert(datetime,%s,120)";
                case "%Y-%m":
                    return "convert(nvarchar(7),%s,120)";
                case "%Y":
                    return "DatePart(year,%s)";
                case "%m-%d":
                    return "convert(nvarchar(5),%s,110)";
                case "%m":
                    return "DatePart(month,%s)";
                case "%d":
                    return "DatePart(day,%s)";
                case "%w":
                    return "DatePart(Weekday,%s)-1";
                case "%H:%i:%s":
                case "%H:%i:%S":
                    return "convert(time,%s,8)";
                case "%H:%i":
                    return "convert(nvarchar(5),%s,108)";
                case "%H":
                case "%k":
                    return "convert(nvarchar(2),%s,108)";
                default:
                    throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DATE_TYPE, dateFormat);
            }
        } else {
            switch (dateFormat) {
                case "%Y-%m-%d %H:%i:%s":
                case "%Y-%m-%d %H:%i:%S":
                case "%Y-%m-%d %T":
                    // nvarchar(19), 16, 13, 10, 7 and 4 keep that many leading characters of the
                    // style-120 text, so the length decides which fields remain.
                    return "convert(nvarchar(19),%s,120)";
                case "%Y-%m-%d %H:%i":
                    return "convert(nvarchar(16),%s,120)";
                case "%Y-%m-%d %H":
                case "%Y-%m-%d %h":
                case "%Y-%m-%d %k":
                    return "convert(nvarchar(13),%s,120)";
                case "%Y-%m-%d":
                    return "convert(nvarchar(10),%s,120)";
                case "%Y-%m":
                    return "convert(nvarchar(7),%s,120)";
                case "%Y":
                    return "convert(nvarchar(4),%s,120)";
                case "%m-%d":
                    return "convert(nvarchar(5),%s,110)";
                case "%m":
                    return "DatePart(month,%s)";
                case "%d":
                    return "DatePart(day,%s)";
                case "%w":
                    return "DatePart(Weekday,%s)-1";
                case "%H:%i:%s":
                case "%H:%i:%S":
                    return "convert(varchar,%s,8)";
                case "%H:%i":
                    return "convert(nvarchar(5),%s,108)";
                case "%H":
                case "%k":
                    return "convert(nvarchar(2),%s,108)";
                default:
                    throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DATE_TYPE, dateFormat);
            }
        }
    }

    // DATE_SUB
    private static String dateSub(List<QueryField> params) {
        return dateOperate(params, FunctionType.DATE_SUB);
    }

    // DAY
    private static String day(List<QueryField> params) {
        checkFuncParam(FunctionType.DAY, params, 1);
        return "day(" + params.get(0).toSql() + ")";
    }

    // DAYOFMONTH
    private static String dayOfMonth(List<QueryField> params) {
        checkFuncParam(FunctionType.DAYOFMONTH, params, 1);
        return "DatePart(day," + params.get(0).toSql() + ")";
    }

    // DAYOFYEAR
    private static String dayOfYear(List<QueryField> params) {
        checkFuncParam(FunctionType.DAYOFYEAR, params, 1);
        return "DatePart(dayofyear," + params.get(0).toSql() + ")";
    }

    // FIND_IN_SET
    private static String findInSet(List<QueryField> params) {
        checkFuncParam(FunctionType.FIND_IN_SET, params, 2);
        // 1-based index of the item: the commas up to ',str,' in ',strlist,' (0 when absent)
        String list = "CONCAT(','," + params.get(1).toSql() + ",',')";
        String position = "CHARINDEX(CONCAT(','," + params.get(0).toSql() + ",',')," + list + ")";
        // Trace for item b in list a,b,c: list is ',a,b,c,' and position is CHARINDEX(',b,', list)
        // = 3. LEFT gives ',a,', and doubling its commas gives ',,a,,' of length 5, so 5 - 3 = 2.
        // When the item is absent, position is 0, LEFT gives '' and the result is 0 - 0 = 0.
        return "(LEN(REPLACE(LEFT(" + list + "," + position + "),',',',,'))-" + position + ")";
    }

    // FORMAT
    private static String format(List<QueryField> params) {
        //check the number of parameters
        if(CollectionUtils.isEmpty(params) || (params.size() != 2 && params.size() != 3)){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "format", "2 or 3", params == null ? 0 : params.size());
        }
        // With exactly 2 decimals, money conversion style 1 adds thousands separators and two
        // decimal places. A third argument is accepted but never read.
        String formatStr = "convert(varchar(100),convert(money,%s),1)";
        if (!StringUtils.equals(params.get(1).toSql(), "2")) {
            // Any other decimal count builds a .NET numeric format at run time: decimals 3 give
            // 'N'+cast(3 as varchar), that is 'N3', under the en-US culture.
            formatStr = "format(%s,'N'+cast(" + params.get(1).toSql() + " as varchar),'en-US')";
        }
        // Uses replace instead of String.format, so a % in the rendered arguments cannot break
        // formatting.
        return formatStr.replace("%s",params.get(0).toSql());
    }

    // FROM_UNIXTIME
    private static String fromUnixTime(List<QueryField> params) {
        //To check the quantity of parameters
        if(CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "from_unixtime", "1 or 2", params == null ? 0 : params.size());
        }
        String time = params.get(0).toSql();
        if(StringUtils.startsWith(time,"'") && StringUtils.endsWith(time,"'")){
            // A quoted timestamp loses its quotes, so it is added as a number of seconds.
            time = StringUtils.replace(time, "'", "");
        }
        // Adds the seconds to the Unix epoch. For example, 86400 renders as dateadd(s, 86400,
        // '19700101'), one day after the epoch.
        String result =  "dateadd(s, " + time + ", '19700101')";
        if(params.size() == 2){
            // With a format, the epoch expression goes into the str-to-date template, so
            // '%Y-%m-%d' gives convert(date,dateadd(s, n, '19700101'),120).
            result =  String.format(castMysqlDate2SQLServer(params.get(1).toSql(), true),result);
        }
        return result;
    }

    //GROUP_CONCAT
    private static String groupConcat(List<QueryField> params) {
        if(CollectionUtils.isEmpty(params)){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "GROUP_CONCAT", ">0", 0);
        }
        // Sorts the arguments by their rendered text. Text starting with "order by " becomes the
        // ORDER BY clause and text starting with "separator " sets the separator. The exact text
        // "distinct " adds DISTINCT, and anything else is a selected value. The default separator
        // is the SQL literal ','.
        StringBuilder sb = new StringBuilder("STUFF((SELECT ");
        String separator = "','";
        List<String> selectList = new ArrayList<>();
        String orderBy = null;
        boolean distinctFlag = false;
        for(QueryField p : params){
            String param = p.toSql();
            if (StringUtils.startsWith(param, "order by ")) {
                orderBy = param;
            } else if(StringUtils.startsWith(param, "separator ")){
                separator = StringUtils.substringAfter(param, "separator ");
            } else if (StringUtils.equals(param, "distinct ")) {
                distinctFlag = true;
                sb.append("DISTINCT ");
            } else {
                selectList.add(param);
            }
        }
        // Each value is prefixed by the separator and the values are joined with + and no
        // separator between them. Column c gives SELECT ','+c, and FOR XML PATH('') then joins the
        // rows into one string.
        StringBuilder selectSb = new StringBuilder(separator);
        selectList.forEach(select -> selectSb.append("+").append(select));
        sb.append(selectSb).append(" JJ_SS_GROUP_CONCAT");
        // with DISTINCT, SQL Server only orders by items of the select list
        if (null != orderBy) {
            sb.append(" ").append(distinctFlag ? "order by " + selectSb : orderBy);
        }
        sb.append(" FOR xml path ('')),1,1,'')");
        // STUFF drops the first character of the leading separator, an outer STUFF the rest of a longer one
        int separatorLength = StringUtils.replace(StringUtils.substring(separator, 1, -1), "''", "'").length();
        if (separatorLength > 1) {
            sb.insert(0, "STUFF(").append(",1,").append(separatorLength - 1).append(",'')");
        }
        return sb.toString();
    }

    // IFNULL
    private static String ifNull(List<QueryField> params) {
        checkFuncParam(FunctionType.IFNULL, params, 2);
        // MySQL IFNULL(a, b) and SQL Server isnull(a, b) take the arguments in the same order.
        return "isnull(" + subFunction(params) + ")";
    }

    // INSTR
    private static String instr(List<QueryField> params) {
        // MySQL INSTR takes (string, substring) and CHARINDEX takes (substring, string), so the
        // two rendered arguments are swapped.
        checkFuncParam(FunctionType.INSTR, params, 2);
        //CHARINDEX(substring, string)
        return "CHARINDEX(" + params.get(1).toSql() + ", " + params.get(0).toSql() + ")";
    }

    //LAST_DAY
    private static String lastDay(List<QueryField> params) {
        checkFuncParam(FunctionType.LAST_DAY, params, 1);
        // Day -1 is the day before SQL Server's base date 0. datediff counts the month boundaries
        // from it to the argument, and adding that many months to day -1 lands on the last day of
        // the argument's month. Style 23 renders it as yyyy-mm-dd text.
        return "convert(nvarchar,dateadd(month,datediff(month,-1,"+ params.get(0).toSql()+"),-1),23)";
    }

    // LENGTH
    private static String length(List<QueryField> params) {
        // DataLength counts bytes, as MySQL LENGTH does. This translator does no argument-count
        // check of its own.
        return "DataLength(" + subFunction(params) + ")";
    }

    // LOCATE
    private static String locate(List<QueryField> params) {
        if(CollectionUtils.isEmpty(params) || (params.size() != 2 && params.size() != 3)){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "locate", "2 or 3", params == null ? 0 : params.size());
        }
        // MySQL LOCATE and CHARINDEX both take the substring first and an optional start position
        // last, so the arguments are not reordered here.
        return "CHARINDEX(" + subFunction(params) + ")";
    }

    //MAKEDATE
    private static String makeDate(List<QueryField> params) {
        checkFuncParam(FunctionType.MAKEDATE, params, 2);
        String day = params.get(1).toSql();
        // A quoted day loses its quotes, so it can be tested as a number.
        if(StringUtils.startsWith(day,"'") && StringUtils.endsWith(day,"'")){
            day = StringUtils.replace(day, "'", "");
        }
        // MySQL rounds a decimal day; a day that is not a number is computed by SQL Server
        if(NumberUtil.isNumber(day)){
            // For example, a day of 1.4 becomes 1. A day of 0 or less returns null, matching
            // MySQL, which gives NULL for such a day.
            int dayNum = NumberUtil.round(day, 0).intValue();
            if(dayNum <= 0){
                return null;
            }
            day = String.valueOf(dayNum);
        }
        String year = params.get(0).toSql();
        // A plain field is passed through the inherited makeUpYear and then quoted. Any other
        // field, such as a column, is used as rendered.
        if(params.get(0) instanceof BaseQueryField){
            year = makeUpYear(year);
            year = "'" + year +"'";
        }

        // datediff(year, 0, y) counts years from the base date, and adding them to 0 gives January
        // 1 of that year. Then day - 1 days are added, so day 32 lands 31 days after January 1.
        return "dateadd(day, " + day + "-1, dateadd(year, datediff(year, 0, " + year + "), 0))";
    }

    // MOD
    private static String mod(List<QueryField> params) {
        checkFuncParam(FunctionType.MOD, params, 2);
        // MOD(a, b) becomes the infix % operator.
        return params.get(0).toSql() + "%" + params.get(1).toSql();
    }

    // MONTH
    private static String month(List<QueryField> params) {
        checkFuncParam(FunctionType.MONTH, params, 1);
        return "DatePart(month," + params.get(0).toSql() + ")";
    }

    // NOW
    // LOCALTIME
    // LOCALTIMESTAMP
    // SYSDATE
    private static String now(List<QueryField> params) {
        // getdate() returns the current date and time, so all of these MySQL forms give the same
        // value.
        return "getdate()";
    }

    // POSITION
    private static String position(List<QueryField> params) {
        checkFuncParam(FunctionType.POSITION, params, 1);
        QueryField queryField = params.get(0);
        // POSITION(sub IN str) arrives as one named-list field holding exactly two fields, sub and
        // str. These become CHARINDEX's substring and string in that order.
        if (queryField instanceof NamedListQueryField) {
            List<QueryField> queryFields = ((NamedListQueryField) queryField).getQueryFields();
            if (CollectionUtils.isEmpty(queryFields) || queryFields.size() != 2) {
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "position-NamedListQueryField", 2, null == queryFields ? 0 : queryFields.size());
            }
            return "CHARINDEX(" + subFunction(queryFields) + ")";
        } else {
            // A single argument that is not a named list is rejected.
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.PARAM_IS_NOT_NAMED_LIST, "position");
        }
    }

    // QUARTER
    private static String quarter(List<QueryField> params) {
        checkFuncParam(FunctionType.QUARTER, params, 1);
        return "DatePart(quarter," + params.get(0).toSql() + ")";
    }

    // STR_TO_DATE
    private static String strToDate(List<QueryField> params) {
        checkFuncParam(FunctionType.STR_TO_DATE, params, 2);
        // Uses the value templates, because the flag is true. For example, '%Y-%m-%d %H:%i' gives
        // convert(datetime,x,120).
        String formatStr = castMysqlDate2SQLServer(params.get(1).toSql(), true);
        return String.format(formatStr, params.get(0).toSql());
    }

    /**
     * SUBDATE: the same as ADDDATE, but dateOperate sets minus, so a bare amount is subtracted.
     */
    private static String subDate(List<QueryField> params) {
        return dateOperate(params, FunctionType.SUBDATE);
    }

    // SUBSTR
    // SUBSTRING
    private static String substr(List<QueryField> params) {
        // The inherited analysisSubstrParam supplies str, pos and an optional len. A null map
        // makes the result null.
        Map<String, String> map = analysisSubstrParam(params);
        if (null == map) {
            return null;
        }
        StringBuilder sb = new StringBuilder("substring(");
        sb.append(map.get("str")).append(", ");
        String str = map.get("str");
        // the length of a literal is known here, that of a column or expression is taken by SQL Server
        String strLength = "LEN(" + str + ")";
        // A literal's length is counted after removing every quote.
        if(StringUtils.startsWith(str,"'") && StringUtils.endsWith(str,"'")){
            strLength = String.valueOf(StringUtils.replace(str, "'", "").length());
        }
        String pos = map.get("pos");
        if(StringUtils.startsWith(pos,"'") && StringUtils.endsWith(pos,"'")){
            pos = StringUtils.replace(pos, "'", "");
        }
        // a negative pos counts from the end of the string
        if(StringUtils.startsWith(pos,"-")){
            pos = strLength + pos + "+1";
        }

        sb.append(pos).append(", ");

        // Without len, the full string length is used as the count, which reaches the end from any
        // start position.
        if (map.containsKey("len")) {
            sb.append(map.get("len"));
        } else {
            sb.append(strLength);
        }
        sb.append(")");
        return sb.toString();
    }

    // TIME_FORMAT
    private static String timeFormat(List<QueryField> params) {
        checkFuncParam(FunctionType.TIME_FORMAT, params, 2);
        // Shares the text templates with DATE_FORMAT, so only patterns in that table are accepted;
        // '%H:%i' gives convert(nvarchar(5),x,108).
        String formatStr = castMysqlDate2SQLServer(params.get(1).toSql(), false);
        return String.format(formatStr, params.get(0).toSql());
    }

    // TIMESTAMPDIFF
    private static String timestampDiff(List<QueryField> params) {
        checkFuncParam(FunctionType.TIMESTAMPDIFF, params, 3);
        String unit = params.get(0).toSql();
        // TimestampDiffEnum.getEnum is called with the unit text. The unit then goes into datediff
        // exactly as written.
        TimestampDiffEnum.getEnum(unit);
        String firstParam = params.get(1).toSql();
        String secondParam = params.get(2).toSql();
        // MySQL TIMESTAMPDIFF(unit, start, end) and datediff(unit, start, end) take the same
        // argument order.
        return "datediff(" + unit + "," + firstParam + "," + secondParam + ")";
    }

    //TO_DAYS
    private static String toDays(List<QueryField> params) {
        checkFuncParam(FunctionType.TO_DAYS, params, 1);
        return "datediff(day,'0001-01-01'," + params.get(0).toSql() + ")+366";
    }

    // TRIM
    private static String trim(List<QueryField> params) {
        checkFuncParam(FunctionType.TRIM, params, 1);
        QueryField queryField = params.get(0);
        String param;
        // the characters to remove, as the second argument of ltrim/rtrim (none when only LEADING/TRAILING/BOTH stands before FROM)
        String remStr = "";
        // TRIM(spec remover FROM str) arrives as a named list: field 0 is the remover and field 1
        // the string, and the first name is the keyword before FROM.
        if (queryField instanceof NamedListQueryField) {
            NamedListQueryField namedListQueryField = (NamedListQueryField) queryField;
            List<QueryField> queryFields = namedListQueryField.getQueryFields();
            param = queryFields.get(1).toSql();
            String remover = queryFields.get(0).toSql();
            // When only the keyword stands before FROM, field 0 is that keyword, so no characters
            // are passed and whitespace is trimmed.
            if(!StringUtils.equalsAnyIgnoreCase(remover, "LEADING", "TRAILING", "BOTH")){
                remStr = ", " + remover;
            }
            List<String> names = namedListQueryField.getNames();
            // A LEADING keyword gives ltrim only and TRAILING gives rtrim only. BOTH or any other
            // name falls through to trimming both sides. For example, TRIM(LEADING 'x' FROM c)
            // gives ltrim(c, 'x').
            if(StringUtils.equalsIgnoreCase(names.get(0), "LEADING")){
                return "ltrim(" + param + remStr + ")";
            } else if(StringUtils.equalsIgnoreCase(names.get(0), "TRAILING")){
                return "rtrim(" + param + remStr + ")";
            }
        } else if (queryField instanceof BaseQueryField) {
            param = queryField.toSql();
            // A bare number is quoted so that ltrim and rtrim get a string literal.
            if(NumberUtil.isNumber(param)){
                param = "'" + param +"'";
            }
        } else {
           param = queryField.toSql();
        }
        return "rtrim(ltrim(" + param + remStr + ")" + remStr + ")";
    }

    //UNIX_TIMESTAMP
    private static String unixTimestamp(List<QueryField> params) {
        // Accepts no arguments, including a null list, or exactly one.
        if(CollectionUtils.isNotEmpty(params) && params.size() != 1){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "unix_timestamp", "0 or 1", params.size());
        }
        String date = "getdate()";
        if(CollectionUtils.isNotEmpty(params)){
            date = params.get(0).toSql();
        }
        // Seconds since the Unix epoch; with no argument the current time from getdate() is
        // measured.
        return "datediff(second,'19700101'," + date + ")";
    }

    // USER
    // CURRENT_USER
    // SYSTEM_USER
    // SESSION_USER
    private static String user(List<QueryField> params) {
        return "user";
    }

    //uuid
    private static String uuid(List<QueryField> params) {
        return "newid()";
    }

    //VERSION
    private static String version(List<QueryField> params) {
        return "@@version";
    }

    //WEEK
    private static String week(List<QueryField> params) {
        if(CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "week", "1 or 2", params == null ? 0 : params.size());
        }

        // MySQL mode 0: the number of Sundays from January 1 to the date, whatever DATEFIRST is
        String param = params.get(0).toSql();
        return "((DatePart(dayofyear," + param + ")+6-(DatePart(weekday," + param + ")+@@DATEFIRST-1)%7)/7)";
    }

    //WEEKDAY
    private static String weekday(List<QueryField> params) {
        // With DATEFIRST 7, Monday has weekday 2, so (2+7+5) % 7 = 0. Sunday has weekday 1, so 13
        // % 7 = 6. Changing DATEFIRST shifts the weekday and the added @@DATEFIRST by opposite
        // amounts, so the result stays the same.
        checkFuncParam(FunctionType.WEEKDAY, params, 1);
        // MySQL: Monday 0 .. Sunday 6, whatever DATEFIRST is
        return "((DatePart(weekday,"+ subFunction(params) + ")+@@DATEFIRST+5)%7)";
    }

    //YEAR
    private static String year(List<QueryField> params){
        checkFuncParam(FunctionType.YEAR, params, 1);
        return "DatePart(year," + params.get(0).toSql() + ")";
    }

    //YEARWEEK
    private static String yearWeek(List<QueryField> params) {
        checkFuncParam(FunctionType.YEARWEEK, params, 1);
        String param = params.get(0).toSql();
        // MySQL mode 0: year and week of the Sunday that starts the date's week, as yyyyww
        String sunday = "dateadd(day,-((DatePart(weekday," + param + ")+@@DATEFIRST-1)%7)," + param + ")";
        // Year and week both come from that Sunday. A Sunday on day 8 of its year gives week
        // (8+6)/7 = 2, so the result is the year times 100 plus 2.
        return "(DatePart(year," + sunday + ")*100+(DatePart(dayofyear," + sunday + ")+6)/7)";
    }

    public static String trimBothChars(String str, String splitter) {
        // Builds a regex that removes runs of splitter at the start and the end: ",,a,b," with ","
        // gives "a,b". The splitter goes into the regex unescaped and the * repeats only its last
        // character.
        String regex = "^" + splitter + "*|" + splitter + "*" + "$";
        return str.replaceAll(regex, "");
    }
}
