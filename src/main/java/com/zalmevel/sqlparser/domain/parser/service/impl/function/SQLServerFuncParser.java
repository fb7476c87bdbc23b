/*
 * Translates MySQL-style function calls, already parsed into lists of QueryField arguments, into
 * SQL Server expression text. Each supported FunctionType maps to one static translator in
 * SQLSERVER_FUNC_MAP, filled once in the static block. A translator checks the argument count
 * (through the inherited checkFuncParam or its own test), renders each argument with toSql, and
 * joins the pieces into a SQL Server expression. The date functions share two helpers: dateOperate
 * for adding and subtracting, and castMysqlDate2SQLServer, which turns a MySQL format string into
 * a String.format template. A few translators return null instead of SQL, for example concat when
 * an argument is null.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.function;

import cn.hutool.core.util.NumberUtil;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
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
 * SQLServer实现
 */
public class SQLServerFuncParser extends FunctionParserImpl {

    /**
     * Maps each function type to its translator. Several keys share one translator: five time keys
     * go to now, and four user keys go to user. The map is public, static and mutable, so a put
     * made anywhere changes the translation for every caller.
     */
    public static Map<FunctionType, Function<List<QueryField>, String>> SQLSERVER_FUNC_MAP = new HashMap<>();

    static {
        SQLSERVER_FUNC_MAP.put(FunctionType.ADDDATE, SQLServerFuncParser::addDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.CAST, SQLServerFuncParser::cast);
        SQLSERVER_FUNC_MAP.put(FunctionType.CEIL, SQLServerFuncParser::ceil);
        SQLSERVER_FUNC_MAP.put(FunctionType.CHAR_LENGTH, SQLServerFuncParser::charLength);
        SQLSERVER_FUNC_MAP.put(FunctionType.CHARACTER_LENGTH, SQLServerFuncParser::charLength);
        SQLSERVER_FUNC_MAP.put(FunctionType.CONCAT, SQLServerFuncParser::concat);
        SQLSERVER_FUNC_MAP.put(FunctionType.CONCAT_WS, SQLServerFuncParser::concatWS);
        SQLSERVER_FUNC_MAP.put(FunctionType.CONVERT, SQLServerFuncParser::convert);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURDATE, SQLServerFuncParser::currentDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURRENT_DATE, SQLServerFuncParser::currentDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURRENT_TIMESTAMP, SQLServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURTIME, SQLServerFuncParser::curtime);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURRENT_TIME, SQLServerFuncParser::curtime);
        SQLSERVER_FUNC_MAP.put(FunctionType.CURRENT_USER, SQLServerFuncParser::user);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATABASE, SQLServerFuncParser::database);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATE, SQLServerFuncParser::date);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATE_ADD, SQLServerFuncParser::dateAdd);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATEDIFF, SQLServerFuncParser::dateDiff);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATE_FORMAT, SQLServerFuncParser::dateFormat);
        SQLSERVER_FUNC_MAP.put(FunctionType.DATE_SUB, SQLServerFuncParser::dateSub);
        SQLSERVER_FUNC_MAP.put(FunctionType.DAY, SQLServerFuncParser::day);
        SQLSERVER_FUNC_MAP.put(FunctionType.DAYOFMONTH, SQLServerFuncParser::dayOfMonth);
        SQLSERVER_FUNC_MAP.put(FunctionType.DAYOFYEAR, SQLServerFuncParser::dayOfYear);
        SQLSERVER_FUNC_MAP.put(FunctionType.FIND_IN_SET, SQLServerFuncParser::findInSet);
        SQLSERVER_FUNC_MAP.put(FunctionType.FORMAT, SQLServerFuncParser::format);
        SQLSERVER_FUNC_MAP.put(FunctionType.FROM_UNIXTIME, SQLServerFuncParser::fromUnixTime);
        SQLSERVER_FUNC_MAP.put(FunctionType.GROUP_CONCAT, SQLServerFuncParser::groupConcat);
        SQLSERVER_FUNC_MAP.put(FunctionType.IFNULL, SQLServerFuncParser::ifNull);
        SQLSERVER_FUNC_MAP.put(FunctionType.INSTR, SQLServerFuncParser::instr);
        SQLSERVER_FUNC_MAP.put(FunctionType.LAST_DAY, SQLServerFuncParser::lastDay);
        SQLSERVER_FUNC_MAP.put(FunctionType.LENGTH, SQLServerFuncParser::length);
        SQLSERVER_FUNC_MAP.put(FunctionType.LOCALTIME, SQLServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.LOCALTIMESTAMP, SQLServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.LOCATE, SQLServerFuncParser::locate);
        SQLSERVER_FUNC_MAP.put(FunctionType.MAKEDATE, SQLServerFuncParser::makeDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.MOD, SQLServerFuncParser::mod);
        SQLSERVER_FUNC_MAP.put(FunctionType.MONTH, SQLServerFuncParser::month);
        SQLSERVER_FUNC_MAP.put(FunctionType.NOW, SQLServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.POSITION, SQLServerFuncParser::position);
        SQLSERVER_FUNC_MAP.put(FunctionType.QUARTER, SQLServerFuncParser::quarter);
        SQLSERVER_FUNC_MAP.put(FunctionType.SCHEMA, SQLServerFuncParser::database);
        SQLSERVER_FUNC_MAP.put(FunctionType.SESSION_USER, SQLServerFuncParser::user);
        SQLSERVER_FUNC_MAP.put(FunctionType.STR_TO_DATE, SQLServerFuncParser::strToDate);
        SQLSERVER_FUNC_MAP.put(FunctionType.SUBDATE, SQLServerFuncParser::subDate);
        // substr与substring同样处理
        SQLSERVER_FUNC_MAP.put(FunctionType.SUBSTR, SQLServerFuncParser::substr);
        SQLSERVER_FUNC_MAP.put(FunctionType.SUBSTRING, SQLServerFuncParser::substr);
        SQLSERVER_FUNC_MAP.put(FunctionType.SYSDATE, SQLServerFuncParser::now);
        SQLSERVER_FUNC_MAP.put(FunctionType.SYSTEM_USER, SQLServerFuncParser::user);
        SQLSERVER_FUNC_MAP.put(FunctionType.TIME_FORMAT, SQLServerFuncParser::timeFormat);
        SQLSERVER_FUNC_MAP.put(FunctionType.TIMESTAMPDIFF, SQLServerFuncParser::timestampDiff);
        SQLSERVER_FUNC_MAP.put(FunctionType.TO_DAYS, SQLServerFuncParser::toDays);
        SQLSERVER_FUNC_MAP.put(FunctionType.TRIM, SQLServerFuncParser::trim);
        SQLSERVER_FUNC_MAP.put(FunctionType.UNIX_TIMESTAMP, SQLServerFuncParser::unixTimestamp);
        SQLSERVER_FUNC_MAP.put(FunctionType.USER, SQLServerFuncParser::user);
        SQLSERVER_FUNC_MAP.put(FunctionType.UUID, SQLServerFuncParser::uuid);
        SQLSERVER_FUNC_MAP.put(FunctionType.VERSION, SQLServerFuncParser::version);
        SQLSERVER_FUNC_MAP.put(FunctionType.WEEK, SQLServerFuncParser::week);
        SQLSERVER_FUNC_MAP.put(FunctionType.WEEKDAY, SQLServerFuncParser::weekday);
        SQLSERVER_FUNC_MAP.put(FunctionType.YEAR, SQLServerFuncParser::year);
        SQLSERVER_FUNC_MAP.put(FunctionType.YEARWEEK, SQLServerFuncParser::yearWeek);
    }

    /**
     * ADDDATE accepts either an INTERVAL or a bare day count, and dateOperate handles both.
     */
    private static String addDate(List<QueryField> params) {

        return dateOperate(params, FunctionType.ADDDATE);
    }

    private static String cast(List<QueryField> params) {
        // 不支持 unsigned, signed 转为 bigint
        checkFuncParam(FunctionType.CAST, params, 3);
        // The arguments arrive as expression, AS keyword, type, so the target type sits at index
        // 2.
        return "cast(" + params.get(0).toSql()
                + " as " + convertTypeHanding(params.get(2).toSql()) + ")";
    }

    private static String ceil(List<QueryField> params) {

        // Takes the argument text built by the inherited subFunction and passes it unchanged to
        // SQL Server's ceiling.
        return "ceiling(" + subFunction(params) + ")";
    }

    private static String charLength(List<QueryField> params) {

        // Len counts characters, which matches the MySQL character-length functions.
        return "Len(" + subFunction(params) + ")";
    }

    private static String concat(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM,
                    "concat", ">0", 0);
        }
        // A null argument makes the whole result null, in line with MySQL CONCAT returning NULL
        // for any NULL argument.
        if (params.stream().anyMatch(Objects::isNull)) {
            return null;
        }
        return params.stream().map(p -> {
            String paramStr = p.toSql();
            // Numeric literals are quoted so that + concatenates text instead of adding numbers.
            // For example, concat(a, 1) becomes a+'1'.
            if (NumberUtil.isNumber(paramStr)) {
                paramStr = "'" + paramStr + "'";
            }
            return paramStr;
        }).collect(Collectors.joining("+"));
    }

    /**
     * 按照mysql的CONCAT_WS语义，第一个参数为分割符
     */
    private static String concatWS(List<QueryField> params) {
        // Fewer than two arguments (a separator and at least one value) yields null, not an
        // exception.
        if (CollectionUtils.isEmpty(params) || params.size() < 2) {
            return null;
        }
        String split = params.get(0).toSql();
        if (split == null) {
            return null;
        }
        // Removes the separator from the caller's list in place, so the list passed in is one
        // element shorter afterwards.
        params.remove(0);
        // Wraps the separator in + signs so that joining gives value+sep+value. For example,
        // concat_ws('-', a, b) becomes a+'-'+b.
        split = String.format("+%s+", split);

        // Null elements are dropped rather than turning the result null, unlike concat.
        return params.stream().filter(Objects::nonNull).map(p -> {
            String paramStr = p.toSql();
            if (NumberUtil.isNumber(paramStr)) {
                paramStr = "'" + paramStr + "'";
            }
            return paramStr;
        }).collect(Collectors.joining(split));
    }

    private static String convert(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM,
                    "convert", "1 or 2", params == null ? 0 : params.size());
        }
        if (params.size() == 1) {
            // The one-argument form keeps the text before the last occurrence of the marker
            // jj_u_s_i_n_g. If the marker is absent, substringBeforeLast returns the whole text.
            return StringUtils.substringBeforeLast(params.get(0).toSql(), "jj_u_s_i_n_g");
        } else {
            String type = convertTypeHanding(params.get(1).toSql());
            return "cast(" + params.get(0).toSql() + " as " + type + ")";
        }

    }

    /**
     * Adjusts a MySQL cast target type for SQL Server, ignoring case: unsigned throws
     * UNSIGNED_NOT_SUPPORTED, signed becomes bigint, and any other type passes through unchanged.
     */
    private static String convertTypeHanding(String paramRight) {
        if (StringUtils.equalsIgnoreCase("unsigned", paramRight)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSIGNED_NOT_SUPPORTED);
        } else if (StringUtils.equalsIgnoreCase("signed", paramRight)) {
            return "bigint";
        } else {
            return paramRight;
        }
    }

    private static String currentDate(List<QueryField> params) {
        // Ignores its arguments. Converting to date drops the time of day.
        return "CONVERT(date,GETDATE(),120)";
    }

    private static String curtime(List<QueryField> params) {

        // Style 108 renders the time as hh:mi:ss text.
        return "convert(varchar,getdate(),108)";
    }

    private static String database(List<QueryField> params) {

        return "DB_NAME()";
    }

    private static String date(List<QueryField> params) {
        checkFuncParam(FunctionType.DATE, params, 1);
        // Converting to date with style 120 keeps only the date part of a value or of yyyy-mm-dd
        // text.
        return "convert(date," + params.get(0).toSql() + ",120)";
    }

    private static String dateAdd(List<QueryField> params) {

        return dateOperate(params, FunctionType.DATE_ADD);
    }

    /**
     * Shared by ADDDATE, DATE_ADD, DATE_SUB and SUBDATE. The second argument decides the path: an
     * IntervalQueryField goes to IntervalUtil with the minus flag, while a bare value is accepted
     * only for ADDDATE and SUBDATE and is treated as a day count.
     */
    private static String dateOperate(List<QueryField> params, FunctionType functionType) {
        checkFuncParam(functionType, params, 2);
        String firstParamStr = params.get(0).toSql();
        String funcName = functionType.getName();
        // date_sub 和 subdate 为减法
        boolean minus = FunctionType.DATE_SUB.equals(functionType) || FunctionType.SUBDATE.equals(functionType);
        QueryField queryField = params.get(1);
        if (!(queryField instanceof IntervalQueryField)) {
            if (FunctionType.ADDDATE.equals(functionType) || FunctionType.SUBDATE.equals(functionType)) {
                String expr = queryField.toSql();
                // A quoted count such as '3' is unquoted so that its sign can be inspected and
                // moved.
                if (StringUtils.startsWith(expr, "'")
                        && StringUtils.endsWith(expr, "'")) {
                    expr = StringUtils.replace(expr, "'", "");
                }
                // sub_date 为负数则走add_date ; add_date为负数则走sub_date; 故而取了个异或值
                boolean operatorFlag = StringUtils.startsWith(expr, "-") ^ minus;
                expr = StringUtils.removeStart(expr, "-");
                return "dateadd(day, " + (operatorFlag ? "-" : "") + expr + ", " + firstParamStr + ")";
            } else {
                // DATE_ADD and DATE_SUB without an INTERVAL argument are rejected.
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.FUNC_PARAM_ERROR,
                        funcName, queryField.toSql());
            }
        }

        return IntervalUtil.sqlServerIntervalHanding(minus, firstParamStr, funcName,
                (IntervalQueryField) queryField);
    }

    private static String dateDiff(List<QueryField> params) {
        checkFuncParam(FunctionType.DATEDIFF, params, 2);
        // The arguments are swapped. MySQL datediff(a, b) means a minus b, and SQL Server
        // datediff(day, start, end) means end minus start, so datediff(a, b) becomes
        // datediff(day,b,a).
        return "datediff(day," + params.get(1).toSql() + "," + params.get(0).toSql() + ")";
    }

    private static String dateFormat(List<QueryField> params) {
        checkFuncParam(FunctionType.DATE_FORMAT, params, 2);
        // The false flag picks the text-producing templates. The template's %s receives the date
        // expression.
        String formatStr = castMysqlDate2SQLServer(params.get(1).toSql(), false);
        return String.format(formatStr, params.get(0).toSql());
    }

    /**
     * 将mysql的日期格式转为sqlserver的表达式模板, %s 为要转换的表达式
     */
    private static String castMysqlDate2SQLServer(String dateFormat, boolean strToDate) {
        // Quotes are removed first so that '%Y-%m-%d' and "%Y-%m-%d" both match the bare case
        // labels.
        dateFormat = StringUtils.replace(dateFormat, "'", "");
        dateFormat = StringUtils.replace(dateFormat, "\"", "");
        if (strToDate) {
            switch (dateFormat) {
                case "%Y-%m-%d":
                    return "convert(date,%s,120)";
                case "%Y-%m-%d %H:%i:%S":
                case "%Y-%m-%d %H:%i:%s":
                case "%Y-%m-%d %T":
                case "%Y-%m-%d %H:%i":
                case "%Y-%m-%d %H":
                case "%Y-%m-%d %h":
                case "%Y-%m-%d %k":
                    return "convert(datetime,%s,120)";
                // Style 120 renders yyyy-mm-dd hh:mi:ss, so the nvarchar width picks the prefix: 7
                // characters give yyyy-mm.
                case "%Y-%m":
                    return "convert(nvarchar(7),%s,120)";
                case "%Y":
                    return "DatePart(year,%s)";
                case "%m-%d":
                    // Style 110 renders mm-dd-yyyy, and a width of 5 keeps mm-dd.
                    return "convert(nvarchar(5),%s,110)";
                case "%m":
                    return "DatePart(month,%s)";
                case "%d":
                    return "DatePart(day,%s)";
                case "%w":
                    // mssql的weekday从1开始, mysql的%w从0开始, 要对齐这个规则-1
                    return "DatePart(Weekday,%s)-1";
                case "%H:%i:%S":
                case "%H:%i:%s":
                    return "convert(time,%s,8)";
                case "%H":
                case "%k":
                    // Style 108 renders hh:mi:ss, and a width of 2 keeps only the hour.
                    return "convert(nvarchar(2),%s,108)";
                default:
                    throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DATE_TYPE, dateFormat);
            }
        } else {
            switch (dateFormat) {
                case "%Y-%m-%d %H:%i:%S":
                case "%Y-%m-%d %H:%i:%s":
                case "%Y-%m-%d %T":
                    // A width of 19 keeps the full yyyy-mm-dd hh:mi:ss from style 120. The widths
                    // of 16, 13, 10, 7 and 4 below cut it to minutes, hour, date, month and year.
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
                    // mssql的weekday从1开始, mysql的%w从0开始, 要对齐这个规则-1
                    return "DatePart(Weekday,%s)-1";
                case "%H:%i:%S":
                case "%H:%i:%s":
                    return "convert(varchar,%s,8)";
                case "%H":
                case "%k":
                    return "convert(nvarchar(2),%s,108)";
                default:
                    throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DATE_TYPE, dateFormat);
            }
        }
    }

    private static String dateSub(List<QueryField> params) {

        return dateOperate(params, FunctionType.DATE_SUB);
    }

    private static String day(List<QueryField> params) {
        checkFuncParam(FunctionType.DAY, params, 1);

        // Translates to SQL Server's day function, which returns the day of the month.
        return "day(" + params.get(0).toSql() + ")";
    }

    private static String dayOfMonth(List<QueryField> params) {
        checkFuncParam(FunctionType.DAYOFMONTH, params, 1);
        return "DatePart(day," + params.get(0).toSql() + ")";
    }

    private static String dayOfYear(List<QueryField> params) {
        checkFuncParam(FunctionType.DAYOFYEAR, params, 1);
        // DatePart dayofyear counts from 1 on the first day of the year, like MySQL DAYOFYEAR.
        return "DatePart(dayofyear," + params.get(0).toSql() + ")";
    }

    private static String findInSet(List<QueryField> params) {
        checkFuncParam(FunctionType.FIND_IN_SET, params, 2);
        // 元素在列表中的序号(从1开始): ',str,' 在 ',strlist,' 中位置之前(含)的逗号数, 不存在为0
        String list = "CONCAT(','," + params.get(1).toSql() + ",',')";
        String position = "CHARINDEX(CONCAT(','," + params.get(0).toSql() + ",',')," + list + ")";
        // The position is the number of commas up to the match. Doubling the commas and
        // subtracting the original length counts them. For find_in_set('b','a,b,c'): list
        // ',a,b,c,', CHARINDEX of ',b,' is 3, LEFT gives ',a,', which becomes ',,a,,' of length 5,
        // and 5-3=2. With no match, CHARINDEX is 0, LEFT is empty, and the result is 0.
        return "(LEN(REPLACE(LEFT(" + list + "," + position + "),',',',,'))-" + position + ")";
    }

    private static String format(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 2 && params.size() != 3)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "format", "2 or 3", params == null ? 0 : params.size());
        }
        // The test is on the exact text "2", so 2.0 or '2' take the general path. A third (locale)
        // argument is accepted but not used in the output.
        if (!StringUtils.equals(params.get(1).toSql(), "2")) {
            // 'N' plus the decimal count builds a .NET numeric format such as N3, which gives
            // thousands separators and three decimals under the en-US culture.
            return "format(" + params.get(0).toSql() + ",'N'+cast(" + params.get(1).toSql() + " as varchar),'en-US')";
        }
        // Converting money with style 1 gives comma grouping and exactly two decimals.
        return "convert(varchar(100),convert(money," + params.get(0).toSql() + "),1)";
    }

    private static String fromUnixTime(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "from_unixtime", "1 or 2", params == null ? 0 : params.size());
        }
        String time = params.get(0).toSql();
        // A quoted seconds value is unquoted so that dateadd receives a number.
        if (StringUtils.startsWith(time, "'") && StringUtils.endsWith(time, "'")) {
            time = StringUtils.replace(time, "'", "");
        }
        // 从1970-01-01起加上秒数
        String result = "dateadd(s, " + time + ", '19700101')";
        if (params.size() == 2) {
            // The strToDate templates are used, so the format decides the result type. For
            // example, '%Y-%m-%d' wraps the dateadd in convert(date,…,120).
            result =
                    String.format(castMysqlDate2SQLServer(params.get(1).toSql(), true), result);
        }
        return result;

    }

    /**
     * Builds a correlated FOR XML PATH('') subquery that glues the rows into one string, then
     * STUFF removes the leading separator. Arguments are sorted by their text: 'order by …',
     * 'separator …' and 'distinct ' are clauses, and everything else is a value expression.
     */
    private static String groupConcat(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "GROUP_CONCAT", ">0", 0);
        }
        StringBuilder sb = new StringBuilder("STUFF((SELECT ");
        // The default separator is a quoted comma literal, as in MySQL.
        String separator = "','";
        List<String> selectList = new ArrayList<>();
        String orderBy = null;
        boolean distinctFlag = false;
        for (QueryField p : params) {
            String param = p.toSql();
            if (StringUtils.startsWith(param, "order by ")) {
                orderBy = param;
                continue;
            }
            if (StringUtils.startsWith(param, "separator ")) {
                separator = StringUtils.substringAfter(param, "separator ");
                continue;
            }
            // DISTINCT is written into sb right after SELECT, before any value expressions are
            // appended, so its place does not depend on argument order.
            if (StringUtils.equals(param, "distinct ")) {
                distinctFlag = true;
                sb.append("DISTINCT ");
                continue; // distinct 放到sql最前方
            }
            selectList.add(param);
        }
        // The separator is prefixed only once. Several value expressions are joined with + and no
        // separator between them, so each row yields separator+expr1+expr2.
        StringBuilder selectSb = new StringBuilder(separator);
        selectList.forEach(select -> selectSb.append("+").append(select));
        // JJ_SS_GROUP_CONCAT is a column alias on the concatenated expression.
        sb.append(selectSb)
                .append(" JJ_SS_GROUP_CONCAT");
        // DISTINCT时sqlserver只能按select列表中的项排序
        if (orderBy != null) {
            sb.append(" ").append(distinctFlag ? "order by " + selectSb : orderBy);
        }
        sb.append(" FOR xml path ('')),1,1,'')");
        // STUFF去掉分隔符的第一个字符, 更长的分隔符由外层STUFF去掉其余字符(引号内的长度, ''算一个引号)
        int separatorLength = StringUtils.replace(StringUtils.substring(separator, 1, -1), "''", "'").length();
        if (separatorLength > 1) {
            sb.insert(0, "STUFF(").append(",1,").append(separatorLength - 1).append(",'')");
        }
        return sb.toString();
    }

    /**
     * Strips any run of splitter at both ends. The splitter is spliced into the regex unescaped,
     * so regex metacharacters in it keep their meaning. For example, trimBothChars(",,a,,", ",")
     * returns "a".
     */
    public static String trimBothChars(String str, String splitter) {
        String regex = "^" + splitter + "*|" + splitter + "*$";
        return str.replaceAll(regex, "");
    }

    private static String ifNull(List<QueryField> params) {
        checkFuncParam(FunctionType.IFNULL, params, 2);
        // MySQL ifnull(a, b) and SQL Server isnull(a, b) take the same argument order, so the
        // argument text is passed through.
        return "isnull(" + subFunction(params) + ")";
    }

    private static String instr(List<QueryField> params) {
        checkFuncParam(FunctionType.INSTR, params, 2);
        // The arguments are swapped. MySQL instr(str, substr) has the string first, while
        // CHARINDEX takes the substring first.
        return "CHARINDEX(" + params.get(1).toSql() + ", " + params.get(0).toSql() + ")";
    }

    private static String lastDay(List<QueryField> params) {
        checkFuncParam(FunctionType.LAST_DAY, params, 1);
        // 取所在月份的最后一天
        return "convert(nvarchar,dateadd(month,datediff(month,-1," + params.get(0).toSql() + "),-1),23)";
    }

    private static String length(List<QueryField> params) {

        //dataLength与len在处理空格前不同，不过这个与mysql的表现还是相同的
        return "DataLength(" + subFunction(params) + ")";
    }

    /**
     * MySQL locate(substr, str[, pos]) has the same order as CHARINDEX(substr, str[, start]), so
     * two or three arguments are passed through.
     */
    private static String locate(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 2 && params.size() != 3)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM,
                    "locate", "2 or 3", params == null ? 0 : params.size());
        }

        return "CHARINDEX(" + subFunction(params) + ")";
    }

    private static String makeDate(List<QueryField> params) {
        checkFuncParam(FunctionType.MAKEDATE, params, 2);
        String day = params.get(1).toSql();
        if (StringUtils.startsWith(day, "'") && StringUtils.endsWith(day, "'")) {
            // A quoted day count is unquoted so that it can be checked as a number.
            day = StringUtils.replace(day, "'", "");
        }
        // 小数按mysql四舍五入, 非数字(如字段)交给sqlserver计算
        if (NumberUtil.isNumber(day)) {
            // Rounds to the nearest integer, so 2.6 becomes 3 before the positivity check.
            int dayNum = NumberUtil.round(day, 0).intValue();
            if (dayNum <= 0) {
                return null;  // MYSQL 非法参数校验
            }
            day = String.valueOf(dayNum);
        }
        String year = params.get(0).toSql();
        // A literal year is first normalised by the inherited makeUpYear and then quoted, so that
        // SQL Server reads it as a date string.
        if (params.get(0) instanceof BaseQueryField) {
            year = makeUpYear(year);
            year = "'" + year + "'";
        }
        // datediff(year, 0, y) and dateadd(year, …, 0) give the first of January of the year.
        // Adding day-1 days then gives the date. For example, day 32 lands on the first of
        // February.
        return "dateadd(day, " + day + "-1, dateadd(year, datediff(year, 0, " + year + "), 0))";
    }

    private static String mod(List<QueryField> params) {
        checkFuncParam(FunctionType.MOD, params, 2);
        // MySQL mod(a, b) becomes SQL Server's infix % operator.
        return params.get(0).toSql() + "%" + params.get(1).toSql();
    }

    private static String month(List<QueryField> params) {
        checkFuncParam(FunctionType.MONTH, params, 1);
        return "DatePart(month," + params.get(0).toSql() + ")";
    }

    private static String now(List<QueryField> params) {

        return "getdate()";
    }

    private static String position(List<QueryField> params) {
        // POSITION(substr IN str) arrives as a single NamedListQueryField argument holding both
        // operands.
        checkFuncParam(FunctionType.POSITION, params, 1);
        QueryField queryField = params.get(0);
        if (!(queryField instanceof NamedListQueryField)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.PARAM_IS_NOT_NAMED_LIST,
                    "position");

        }
        List<QueryField> queryFields = ((NamedListQueryField) queryField).getQueryFields();
        if (CollectionUtils.isEmpty(queryFields) || queryFields.size() != 2) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM,
                    "position-NamedListQueryField", 2, null == queryFields ? 0 : queryFields.size());
        }
        // The operands are in substr-then-str order, which is the order CHARINDEX expects.
        return "CHARINDEX(" + subFunction(queryFields) + ")";
    }

    private static String quarter(List<QueryField> params) {
        checkFuncParam(FunctionType.QUARTER, params, 1);
        return "DatePart(quarter," + params.get(0).toSql() + ")";
    }


    private static String strToDate(List<QueryField> params) {
        checkFuncParam(FunctionType.STR_TO_DATE, params, 2);
        // The true flag picks the typed templates, so the result is a date, datetime or time
        // rather than text.
        String formatStr = castMysqlDate2SQLServer(params.get(1).toSql(), true);
        return String.format(formatStr, params.get(0).toSql());
    }

    private static String subDate(List<QueryField> params) {

        return dateOperate(params, FunctionType.SUBDATE);
    }

    private static String substr(List<QueryField> params) {
        // 兼容SUBSTRING AND SUBSTR
        Map<String, String> map = analysisSubstrParam(params);
        if (null == map) {
            return null;
        }
        StringBuilder sb = new StringBuilder("substring(");
        sb.append(map.get("str"))
                .append(", ");
        String str = map.get("str");
        // 字符串常量的长度在此可知, 字段或表达式的长度由sqlserver计算
        String strLength = "LEN(" + str + ")";
        // For a quoted literal the length is the count after removing every quote. Otherwise LEN
        // is left for SQL Server to evaluate.
        if (StringUtils.startsWith(str, "'") && StringUtils.endsWith(str, "'")) {
            strLength = String.valueOf(StringUtils.replace(str, "'", "").length());
        }
        String pos = map.get("pos");
        if (StringUtils.startsWith(pos, "'") && StringUtils.endsWith(pos, "'")) {
            pos = StringUtils.replace(pos, "'", "");
        }
        // A negative MySQL position counts from the end. For substr('hello', -3): the length is 5,
        // pos becomes 5-3+1 (that is, 3), and with no len the output is substring('hello', 5-3+1,
        // 5), which gives llo.
        if (StringUtils.startsWith(pos, "-")) {
            pos = strLength + pos + "+1";
        }
        sb.append(pos)
                .append(", ");
        if (map.containsKey("len")) {
            sb.append(map.get("len"));
        } else {
            // With no length given, the full string length is used as the count, which always
            // reaches the end.
            sb.append(strLength);
        }
        sb.append(")");
        return sb.toString();
    }

    private static String timeFormat(List<QueryField> params) {
        checkFuncParam(FunctionType.TIME_FORMAT, params, 2);
        // Uses the same text templates as date_format, so only the formats listed there are
        // accepted.
        String formatStr = castMysqlDate2SQLServer(params.get(1).toSql(), false);
        return String.format(formatStr, params.get(0).toSql());
    }

    private static String timestampDiff(List<QueryField> params) {
        checkFuncParam(FunctionType.TIMESTAMPDIFF, params, 3);
        String unit = params.get(0).toSql();
        // The returned enum is not used. The unit text is copied into datediff unchanged.
        TimestampDiffEnum.getEnum(unit);
        String firstParam = params.get(1).toSql();
        String secondParam = params.get(2).toSql();
        // MySQL timestampdiff(unit, a, b) and SQL Server datediff(unit, a, b) both compute b minus
        // a, so the order is kept.
        return "datediff(" + unit
                + "," + firstParam + "," + secondParam + ")";
    }

    private static String toDays(List<QueryField> params) {
        checkFuncParam(FunctionType.TO_DAYS, params, 1);
        // Counts days from the first day of year 1 and then adds a fixed 366 to that count.
        return "datediff(day,'0001-01-01'," + params.get(0).toSql() + ")+366";
    }

    private static String trim(List<QueryField> params) {
        checkFuncParam(FunctionType.TRIM, params, 1);
        QueryField queryField = params.get(0);
        String param;
        // 要去掉的字符, 作为ltrim/rtrim的第二个参数(FROM前只有LEADING/TRAILING/BOTH时没有)
        String remStr = "";
        // The TRIM([LEADING|TRAILING|BOTH] [chars] FROM str) form arrives as a named list: field 0
        // is the characters or the bare keyword, field 1 is the string, and names[0] holds the
        // direction.
        if (queryField instanceof NamedListQueryField) {
            NamedListQueryField namedListQueryField = (NamedListQueryField) queryField;
            List<QueryField> queryFields = namedListQueryField.getQueryFields();
            param = queryFields.get(1).toSql();
            String remover = queryFields.get(0).toSql();
            if (!StringUtils.equalsAnyIgnoreCase(remover, "LEADING", "TRAILING", "BOTH")) {
                remStr = ", " + remover;
            }
            List<String> names = namedListQueryField.getNames();
            // LEADING and TRAILING return early with a single ltrim or rtrim. BOTH or no direction
            // falls through to trimming both ends.
            if (StringUtils.equalsIgnoreCase(names.get(0), "LEADING")) {
                return "ltrim(" + param + remStr + ")";
            } else if (StringUtils.equalsIgnoreCase(names.get(0), "TRAILING")) {
                return "rtrim(" + param + remStr + ")";
            }

        } else if (queryField instanceof BaseQueryField) {
            param = queryField.toSql();
            // A numeric literal is quoted so that the trim functions receive text.
            if (NumberUtil.isNumber(param)) {
                param = "'" + param + "'";
            }
        } else {
            param = queryField.toSql();
        }
        // Example: trim(LEADING 'x' FROM col) becomes ltrim(col, 'x'), and trim(col) becomes
        // rtrim(ltrim(col)).
        return "rtrim(ltrim(" + param + remStr + ")" + remStr + ")";
    }

    private static String unixTimestamp(List<QueryField> params) {
        // Only a non-empty list of another size is rejected. A null or empty list falls back to
        // getdate().
        if (CollectionUtils.isNotEmpty(params) && params.size() != 1) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM,
                    "unix_timestamp", "0 or 1", params.size());
        }
        String date = "getdate()";
        if (CollectionUtils.isNotEmpty(params)) {
            date = params.get(0).toSql();
        }
        // The result is the number of seconds between 1970-01-01 and the date.
        return "datediff(second,'19700101'," + date + ")";
    }

    private static String user(List<QueryField> params) {

        return "user";
    }

    private static String uuid(List<QueryField> params) {

        return "newid()";
    }

    private static String version(List<QueryField> params) {

        return "@@version";
    }

    private static String week(List<QueryField> params) {
        if (CollectionUtils.isEmpty(params) || (params.size() != 1 && params.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM,
                    "week",
                    "1 or 2", params == null ? 0 : params.size());
        }
        // mysql mode 0: 从1月1日到该日期的星期日个数, 与DATEFIRST无关
        String param = params.get(0).toSql();
        // The term (weekday+@@DATEFIRST-1)%7 is days since the last Sunday under any DATEFIRST.
        // For example, a Wednesday on day 10 gives 3, so (10+6-3)/7=1. The second (mode) argument
        // is accepted but not used in the output.
        return "((DatePart(dayofyear," + param + ")+6-(DatePart(weekday," + param + ")+@@DATEFIRST-1)%7)/7)";
    }

    private static String weekday(List<QueryField> params) {
        checkFuncParam(FunctionType.WEEKDAY, params, 1);
        // mysql: 星期一为0 .. 星期日为6, 与DATEFIRST无关
        return "((DatePart(weekday," + subFunction(params) + ")+@@DATEFIRST+5)%7)";
    }

    private static String year(List<QueryField> params) {
        checkFuncParam(FunctionType.YEAR, params, 1);
        return "DatePart(year," + params.get(0).toSql() + ")";
    }

    private static String yearWeek(List<QueryField> params) {
        checkFuncParam(FunctionType.YEARWEEK, params, 1);
        String param = params.get(0).toSql();
        // mysql mode 0: 该日期所在周的星期日的年份与周数, 即yyyyww
        String sunday = "dateadd(day,-((DatePart(weekday," + param + ")+@@DATEFIRST-1)%7)," + param + ")";
        // Example: a Sunday that falls on day 7 gives (7+6)/7=1, so the result is year*100+1.
        return "(DatePart(year," + sunday + ")*100+(DatePart(dayofyear," + sunday + ")+6)/7)";
    }

}
