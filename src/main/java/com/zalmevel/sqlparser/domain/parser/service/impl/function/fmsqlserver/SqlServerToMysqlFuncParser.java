/*
 * Translates SQL function calls into target SQL text by function type, with one static handler per
 * supported type. The static block fills SQLSERVER_TO_MYSQL_FUNC_MAP once at class load, and a
 * caller looks up the handler and passes the parsed argument list. Each handler checks how many
 * arguments it got, reads each argument's SQL text through toSql(), and joins them into a new call
 * string. Some handlers emit MySQL forms (DATE_ADD, TIMESTAMPDIFF, LOCATE, ifnull) and others emit
 * SQL Server forms (CHARINDEX, DatePart, dateadd, newid). Shared helpers rename types and
 * dateparts, turn day numbers into dates, and turn MySQL date formats into convert templates.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.function.fmsqlserver;

import cn.hutool.core.util.NumberUtil;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.NamedListQueryField;
import com.zalmevel.sqlparser.domain.parser.service.impl.FunctionParserImpl;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.enums.TimestampDiffEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description: SQL Server方言转MYSQL
 */
public class SqlServerToMysqlFuncParser extends FunctionParserImpl {

    /**
     * Handler table keyed by function type; each value takes the argument list and returns the SQL
     * text to emit. Several keys share one handler: GETDATE, SYSDATETIME and SYSDATETIMEOFFSET all
     * map to getDate; SUBSTR and SUBSTRING map to substr; USER, SESSION_USER and SYSTEM_USER map
     * to user. A key that is put twice keeps only the later handler.
     */
    public static Map<FunctionType, Function<List<QueryField>, String>> SQLSERVER_TO_MYSQL_FUNC_MAP = new HashMap<>();

    static {
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.CAST, SqlServerToMysqlFuncParser::cast);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.CONVERT, SqlServerToMysqlFuncParser::convert);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.CHARINDEX, SqlServerToMysqlFuncParser::charIndex);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.DATEADD, SqlServerToMysqlFuncParser::dateAdd);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.DATEDIFF, SqlServerToMysqlFuncParser::dateDiff);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.DATEDIFF_BIG, SqlServerToMysqlFuncParser::dateDiffBig);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.DB_NAME, SqlServerToMysqlFuncParser::dbName);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.GETDATE, SqlServerToMysqlFuncParser::getDate);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.SYSDATETIME, SqlServerToMysqlFuncParser::getDate);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.SYSDATETIMEOFFSET, SqlServerToMysqlFuncParser::getDate);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.LEN, SqlServerToMysqlFuncParser::len);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.FORMAT, SqlServerToMysqlFuncParser::format);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.ISNULL, SqlServerToMysqlFuncParser::isNull);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.FROM_UNIXTIME, SqlServerToMysqlFuncParser::fromUnixTime);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.GROUP_CONCAT, SqlServerToMysqlFuncParser::groupConcat);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.INSTR, SqlServerToMysqlFuncParser::instr);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.LAST_DAY, SqlServerToMysqlFuncParser::lastDay);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.LENGTH, SqlServerToMysqlFuncParser::length);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.LOCATE, SqlServerToMysqlFuncParser::locate);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.MAKEDATE, SqlServerToMysqlFuncParser::makeDate);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.MOD, SqlServerToMysqlFuncParser::mod);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.POSITION, SqlServerToMysqlFuncParser::position);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.QUARTER, SqlServerToMysqlFuncParser::quarter);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.SESSION_USER, SqlServerToMysqlFuncParser::user);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.STR_TO_DATE, SqlServerToMysqlFuncParser::strToDate);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.SUBSTR, SqlServerToMysqlFuncParser::substr);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.SUBSTRING, SqlServerToMysqlFuncParser::substr);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.SYSTEM_USER, SqlServerToMysqlFuncParser::user);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.TIME_FORMAT, SqlServerToMysqlFuncParser::timeFormat);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.TIMESTAMPDIFF, SqlServerToMysqlFuncParser::timestampDiff);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.TO_DAYS, SqlServerToMysqlFuncParser::toDays);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.TRIM, SqlServerToMysqlFuncParser::trim);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.UNIX_TIMESTAMP, SqlServerToMysqlFuncParser::unixTimestamp);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.USER, SqlServerToMysqlFuncParser::user);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.UUID, SqlServerToMysqlFuncParser::uuid);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.VERSION, SqlServerToMysqlFuncParser::version);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.WEEK, SqlServerToMysqlFuncParser::week);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.WEEKDAY, SqlServerToMysqlFuncParser::weekday);
        SQLSERVER_TO_MYSQL_FUNC_MAP.put(FunctionType.YEARWEEK, SqlServerToMysqlFuncParser::yearWeek);
    }

    /**
     * CAST ( expression AS data_type )
     * MYSQL中可以转换的SQLSERVER-CAST类型：BINARY，CHAR，DATE，DATETIME，DECIMAL，DOUBLE，FLOAT，INT，TIME
     */
    private static String cast(List<QueryField> list) {
        // Three elements are expected: index 0 is the expression and index 2 is the target type,
        // and the middle element is never read. For example, CAST(col AS bigint) has "bigint" at
        // index 2, which convertTypeHanding turns into "signed", so the result is "cast(col as
        // signed)".
        checkFuncParam(FunctionType.CAST, list, 3);
        return "cast(" + list.get(0).toSql() + " as " + convertTypeHanding(list.get(2).toSql()) + ")";
    }

    /**
     * CONVERT ( data_type [ ( length ) ] , expression , [ style ] )
     * MYSQL中可以转换的SQLSERVER-CAST类型：BINARY，CHAR，DATE，DATETIME，DECIMAL，DOUBLE，FLOAT，INT，TIME
     */
    private static String convert(List<QueryField> list) {
        // The list holds the SQL Server argument order: the type comes first, then the expression,
        // then an optional style. A null list is reported with a count of 0 instead of failing on
        // size().
        if (CollectionUtils.isEmpty(list) || (list.size() != 2 && list.size() != 3)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "convert", "2 or 3", list == null ? 0 : list.size());
        }
        StringBuilder sb = new StringBuilder();
        String type = list.get(0).toSql();
        String param2 = list.get(1).toSql();
        // Only bare type names match here, because equalsAnyIgnoreCase compares whole strings.
        // "datetime2" matches, but a type written with a length such as "datetime2(7)" does not,
        // and it goes on to the style handling when a style is given.
        boolean isDateType = StringUtils.equalsAnyIgnoreCase(type, "datetime", "datetime2", "smalldatetime", "datetimeoffset", "date", "time");
        // True when the expression is a quoted literal. Any literal is sent to MySQL convert
        // instead of being formatted as a date.
        boolean isStringParam = StringUtils.startsWith(param2, "'") && StringUtils.endsWith(param2, "'");
        // 参数只有两个、目标类型是日期类型或者表达式是字符串时，直接采用convert函数进行类型转换
        if (list.size() == 2 || isDateType || isStringParam) {
            // This emits MySQL argument order, with the expression first and the converted type
            // second. For example, CONVERT(varchar(20), col) becomes "convert(col, char(20))",
            // because "var" is removed from "varchar(20)".
            sb.append("convert(").append(param2).append(", ").append(convertTypeHanding(type)).append(")");
            return sb.toString();
        }
        // The style is compared as raw text against the cases below, so it must be an unquoted
        // number such as 120. A quoted '120' matches no case and falls to the default.
        String style = list.get(2).toSql();
        sb.append("date_format(").append(param2).append(", '");
        // 注意：时间日期格式要和mysql中一致，否则转换错误：
        // select date_format(now(), '%Y-%m-%d') as 'yyyy-MM-dd' , date_format(now() , '%Y-%m-%d %H:%i:%s' ) as '24 temps',date_format(now(),'%y-%m-%d %h:%i:%p') as '12t emps'from dual
        String number = StringUtils.substringBetween(type, "(", ")");
        // A length of 10 keeps only the date part of the style's output. A length of 7 keeps year
        // and month for styles 23, 102 and 111. A length of 5 keeps only two fields for the short
        // styles.
        boolean isTen = false;//判断类型长度是不是10位，是则只保留日期部分
        boolean isSeven = false;
        boolean isFive = false;
        if (NumberUtil.isInteger(number)) {
            int numberInt = NumberUtil.parseInt(number);
            if (numberInt == 10) {
                isTen = true;
            } else if (numberInt == 7) {
                isSeven = true;
            } else if (numberInt == 5) {
                isFive = true;
            }
        }
        // The variable type is reused here to hold the MySQL date_format pattern. For example,
        // CONVERT(varchar(10), col, 120) sets isTen, picks "%Y-%m-%d" and produces
        // "date_format(col, '%Y-%m-%d')". Without a length it would pick "%Y-%m-%d %T".
        switch (style) {
            case "0":
            case "100":
                type = isTen ? "%m %d %Y" : "%m %d %Y %h:%i%p";
                break;
            case "1":
                type = isFive ? "%m/%d" : "%m/%d/%y";
                break;
            case "101":
                type = isFive ? "%m/%d" : "%m/%d/%Y";
                break;
            case "2":
                type = isFive ? "%y.%m" : "%y.%m.%d";
                break;
            case "102":
                type = isSeven ? "%Y.%m" : "%Y.%m.%d";
                break;
            case "3":
                type = isFive ? "%d/%m" : "%d/%m/%y";
                break;
            case "103":
                type = isFive ? "%d/%m" : "%d/%m/%Y";
                break;
            case "4":
                type = isFive ? "%d.%m" : "%d.%m.%y";
                break;
            case "104":
                type = isFive ? "%d.%m" : "%d.%m.%Y";
                break;
            case "5":
                type = isFive ? "%d-%m" : "%d-%m-%y";
                break;
            case "105":
                type = isFive ? "%d-%m" : "%d-%m-%Y";
                break;
            case "6":
                type = isFive ? "%d %m" : "%d %m %y";
                break;
            case "106":
                type = isFive ? "%d %m" : "%d %m %Y";
                break;
            case "7":
                type = isFive ? "%m %d" : "%m %d, %y";
                break;
            case "107":
                type = isFive ? "%m %d" : "%m %d, %Y";
                break;
            case "8":
            case "24":
            case "108":
                type = isFive ? "%H:%i" : "%H:%i:%S";
                break;
            case "9":
            case "109":
                type = isTen ? "%m %d %Y" : "%m %d %Y %H:%i:%S%p";
                break;
            case "10":
                type = isFive ? "%m-%d" : "%m-%d-%y";
                break;
            case "110":
                type = isFive ? "%m-%d" : "%m-%d-%Y";
                break;
            case "11":
                type = isFive ? "%y/%m" : "%y/%m/%d";
                break;
            case "111":
                type = isSeven ? "%Y/%m" : "%Y/%m/%d";
                break;
            case "12":
                // Styles 12 and 112 ignore every length flag and always produce the compact date
                // with no separators.
                type = "%y%m%d";
                break;
            case "112":
                type = "%Y%m%d";
                break;
            case "13":
            case "113":
                type = isTen ? "%d %m %Y" : "%d %m %Y %H:%i:%S";
                break;
            case "14":
            case "114":
                type = isFive ? "%H:%i" : "%H:%i:%S";
                break;
            case "20":
            case "120":
                type = isTen ? "%Y-%m-%d" : "%Y-%m-%d %T";
                break;
            case "21":
            case "25":
            case "121":
                type = isTen ? "%Y-%m-%d" : "%Y-%m-%d %H:%i:%S";
                break;
            case "22":
                type = isTen ? "%m/%d/%y" : "%m/%d/%y %H:%i:%S %p";
                break;
            case "23":
                type = isSeven ? "%Y-%m" : "%Y-%m-%d";
                break;
            case "126":
            case "127":
                type = isTen ? "%Y-%m-%d" : "%Y-%m-%dT%H:%i:%S";
                break;
            case "130":
            case "131":
                // Styles 130 and 131 have no pattern here, so the call fails rather than emitting
                // anything.
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_SQLSERVER_CONVERT_STYLE, style);
            default:
                // Any style not listed, including a quoted one, is treated like style 120.
                type = isTen ? "%Y-%m-%d" : "%Y-%m-%d %T";
                break;
        }
        // This closes the quote opened before the pattern and then closes the date_format call.
        sb.append(type).append("')");
        return sb.toString();
    }

    /**
     * 功能描述: 把SQLSERVER类型转为MYSQL可用的类型，例如：int转换成signed，对于无法转换的类型抛异常
     */
    private static String convertTypeHanding(String paramRight) {
        // The type is lowercased first, so the returned type is always lowercase. The blocked-type
        // check below matches substrings, so any type that contains one of these words anywhere is
        // rejected.
        String paramRightLower = paramRight.toLowerCase();
        if (StringUtils.containsAny(paramRightLower, "bit", "timestamp", "uniqueidentifier", "image", "sql_variant", "xml",
                "hierarchyid")) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_SQLSERVER_CAST_TYPE, paramRight);
        }
        // replaceEach makes one pass and does not rescan what it has put in. Where two search
        // strings start at the same place, the one listed first wins, so "bigint", "smallint" and
        // "tinyint" must come before "int", and "smallmoney" before "money". For example,
        // "nvarchar(50)" becomes "nchar(50)", "numeric(10,2)" becomes "decimal(10,2)" and "money"
        // becomes "decimal(19,4)".
        return StringUtils.replaceEach(paramRightLower,
                new String[]{" (max)", "var", "text", "smalldatetime", "datetimeoffset", "datetime2",
                        "numeric", "bigint", "smallint", "tinyint", "int", "smallmoney", "money"},
                new String[]{"", "", "char", "datetime", "datetime", "datetime",
                        "decimal", "signed", "signed", "signed", "signed", "decimal(10,4)", "decimal(19,4)"});
    }

    /**
     * 功能描述: CHARINDEX ( expressionToFind ,expressionToSearch [ ,start_location ] )
     */
    private static String charIndex(List<QueryField> list) {
        // Two or three arguments are allowed. LOCATE takes the same order as CHARINDEX (text to
        // find, text to search, start), so the arguments are copied in order and the start is
        // added only when it is present.
        if (CollectionUtils.isEmpty(list) || (list.size() != 2 && list.size() != 3)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "CHARINDEX", "2 or 3", list == null ? 0 : list.size());
        }
        StringBuilder builder = new StringBuilder("LOCATE(");
        builder.append(list.get(0).toSql()).append(", ").append(list.get(1).toSql());
        if (list.size() == 3) {
            builder.append(", ").append(list.get(2).toSql());
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * 功能描述: dateadd(datepart, num, date)
     * <p>
     * datepart ：表示要增加的时间部分，可以是year/month/day/hour/minute/second<br>
     * num ：表示增加的数量<br>
     * date ：表示一个datetime类型的时间<br>
     * <p>
     * MYSQL：DATE_ADD(date, INTERVAL num unit)
     */
    private static String dateAdd(List<QueryField> list) {
        // The SQL Server order is datepart, number, date, but the output puts the date first. The
        // date goes through numberToDate, so a day number becomes a real date.
        checkFuncParam(FunctionType.DATEADD, list, 3);
        String time = numberToDate(list.get(2).toSql());
        String num = list.get(1).toSql();
        String datepart = list.get(0).toSql();
        // Milliseconds and nanoseconds are both mapped to MySQL microsecond below, so the number
        // is rescaled here. For example, DATEADD(ms, 5, d) becomes DATE_ADD(d, INTERVAL (5) * 1000
        // microsecond), and 2000 ns becomes (2000) / 1000 microseconds.
        if (StringUtils.equalsAnyIgnoreCase(datepart, new String[]{"millisecond", "ms"})) {
            // 毫秒
            num = "(" + num + ") * 1000";
        } else if (StringUtils.equalsAnyIgnoreCase(datepart, new String[]{"nanosecond", "ns"})) {
            // 纳秒
            num = "(" + num + ") / 1000";
        }
        // The unit is renamed only after the raw datepart has been used for scaling. Once it is
        // renamed, ms and ns both read as "microsecond" and can no longer be told apart.
        datepart = datePartHanding(datepart);
        return "DATE_ADD(" + time + ", INTERVAL " + num + " " + datepart + ")";
    }

    /**
     * A numeric literal counts as days after 1900-01-01; anything else, including a quoted date
     * string, is returned unchanged. For example, "0" becomes '1900-01-01' and "45" becomes
     * DATE_ADD('1900-01-01', INTERVAL 45 day).
     */
    private static String numberToDate(String time) {
        // 如果时间参数是数字，表示从1900-01-01起的天数，需要转成日期类型
        if (NumberUtil.isNumber(time)) {
            if (NumberUtil.parseInt(time) == 0) {
                time = "'1900-01-01'";
            } else {
                time = "DATE_ADD('1900-01-01', INTERVAL " + time + " day)";
            }
        }
        return time;
    }

    /**
     * 把SQLSERVER的datepart缩写转成MYSQL的时间单位
     */
    private static String datePartHanding(String datePart) {
        // Matching is case-insensitive, but any value not listed, such as "year" or "Hour", is
        // returned in its original spelling and case. The forms "dayofyear", "weekday", "dw" and
        // "w" all become day. "mcs", "ms" and "ns" all become microsecond, and only ms and ns are
        // rescaled by the callers.
        switch (datePart.toLowerCase()) {
            case "yyyy":
            case "yy":
                datePart = "year";
                break;
            case "qq":
            case "q":
                datePart = "quarter";
                break;
            case "mm":
            case "m":
                datePart = "month";
                break;
            case "dayofyear":
            case "dy":
            case "y":
            case "dd":
            case "d":
            case "weekday":
            case "dw":
            case "w":
                datePart = "day";
                break;
            case "wk":
            case "ww":
                datePart = "week";
                break;
            case "hh":
                datePart = "hour";
                break;
            case "mi":
            case "n":
                datePart = "minute";
                break;
            case "ss":
            case "s":
                datePart = "second";
                break;
            case "ms":
            case "millisecond":
            case "mcs":
            case "ns":
            case "nanosecond":
                datePart = "microsecond";
                break;
            default:
                break;
        }
        return datePart;
    }


    /**
     * 功能描述: DATEDIFF ( datepart , startdate , enddate )
     * <p>
     * datepart ：表示要比较的时间部分，可以是year/month/week/hour/minute/second<br>
     * startdate ：表示一个datetime类型的开始时间<br>
     * enddate ：表示一个datetime类型的结束时间<br>
     * <p>
     * MYSQL：TIMESTAMPDIFF(unit,startdate,enddate)
     */
    private static String dateDiff(List<QueryField> list) {
        // The unit is renamed and both dates are normalized. diffScaleHanding then reads the raw
        // datepart again, because the renamed unit has lost the difference between ms and ns. For
        // example, DATEDIFF(ms, a, b) becomes "(TIMESTAMPDIFF(microsecond,a,b) DIV 1000)".
        checkFuncParam(FunctionType.DATEDIFF, list, 3);
        String datePart = datePartHanding(list.get(0).toSql());
        String startTime = numberToDate(list.get(1).toSql());
        String endTime = numberToDate(list.get(2).toSql());
        return diffScaleHanding(list.get(0).toSql(), "TIMESTAMPDIFF(" + datePart + "," + startTime + "," + endTime + ")");
    }

    /**
     * DATEDIFF_BIG ( datepart , startdate , enddate )
     */
    private static String dateDiffBig(List<QueryField> list) {
        // This builds exactly the same text as dateDiff, so DATEDIFF and DATEDIFF_BIG produce
        // identical output.
        checkFuncParam(FunctionType.DATEDIFF_BIG, list, 3);
        String datePart = datePartHanding(list.get(0).toSql());
        String startTime = numberToDate(list.get(1).toSql());
        String endTime = numberToDate(list.get(2).toSql());
        return diffScaleHanding(list.get(0).toSql(), "TIMESTAMPDIFF(" + datePart + "," + startTime + "," + endTime + ")");
    }

    /**
     * DATEDIFF的毫秒、纳秒：MYSQL的单位是微秒，把微秒差换算回来
     */
    private static String diffScaleHanding(String datePart, String diff) {
        // MySQL returns the difference in microseconds. Integer division by 1000 gives whole
        // milliseconds, so 2500 microseconds gives 2. Multiplying by 1000 gives nanoseconds. Any
        // other unit is returned unwrapped.
        if (StringUtils.equalsAnyIgnoreCase(datePart, new String[]{"millisecond", "ms"})) {
            // 毫秒：微秒差整除1000
            return "(" + diff + " DIV 1000)";
        } else if (StringUtils.equalsAnyIgnoreCase(datePart, new String[]{"nanosecond", "ns"})) {
            // 纳秒：微秒差乘以1000
            return "(" + diff + " * 1000)";
        }
        return diff;
    }

    /**
     * 功能描述: 返回当前数据库的名称
     */
    private static String dbName(List<QueryField> list) {
        // Any arguments are ignored.
        return "DATABASE()";
    }

    private static String getDate(List<QueryField> list) {
        // Shared by GETDATE, SYSDATETIME and SYSDATETIMEOFFSET, and it ignores any arguments.
        return "now()";
    }

    /**
     * LEN ( string_expression ) char_length
     */
    private static String len(List<QueryField> list) {
        // This counts characters rather than bytes, so the call maps to char_length instead of
        // length.
        checkFuncParam(FunctionType.LEN, list, 1);
        return "char_length(" + list.get(0).toSql() + ")";
    }

    /**
     * 功能描述: DATE_FORMAT(date ,format)
     */
    private static String dateFormat(List<QueryField> list) {
        checkFuncParam(FunctionType.DATE_FORMAT, list, 2);
        String type = castMysqlDate2SQLServer(list.get(1).toSql(), false);
        return String.format(type, list.get(0).toSql());
    }

    /**
     * 功能描述: 把mysql的日期格式参数转成sqlserver的日期转换模板，例如：<br>
     * "%Y-%m-%d %H:%i:%S" === "%Y-%m-%d %H:%i:%s" ===> convert(datetime,%s,120)  针对str_to_date、from_unixtime函数 <br>
     * "%Y-%m-%d %H:%i:%S" === "%Y-%m-%d %H:%i:%s" ===> convert(nvarchar(19),%s,120)  针对date_format函数
     *
     * @param paramString mysql的日期参数
     * @param isToDate    是否转成日期类型（str_to_date、from_unixtime）
     * @return 返回string
     */
    private static String castMysqlDate2SQLServer(String paramString, boolean isToDate) {
        // All single and double quotes are removed before matching, so '%Y-%m-%d' and "%Y-%m-%d"
        // both match the bare pattern. Each result is a String.format template whose one %s marks
        // where the caller puts the expression. Matching is exact and case-sensitive, so a pattern
        // not listed, such as "%y-%m-%d", throws UNSUPPORTED_DATE_TYPE.
        paramString = StringUtils.replace(paramString, "'", "");
        paramString = StringUtils.replace(paramString, "\"", "");
        // The date branch returns real date, datetime or time values where it can. Parts that
        // cannot be held that way, such as the year, month, day or weekday index, come back as
        // DatePart numbers or short strings.
        if (isToDate) {
            switch (paramString) {
                case "%Y":
                    // 四位年
                    paramString = "DatePart(year,%s)";
                    break;
                case "%Y-%m":
                    // 年-月
                    paramString = "convert(nvarchar(7),%s,120)";
                    break;
                case "%Y-%m-%d":
                    // 年-月-日
                    paramString = "convert(date,%s,120)";
                    break;
                case "%Y-%m-%d %H":
                case "%Y-%m-%d %h":
                case "%Y-%m-%d %k":
                    // 年-月-日 时
                    paramString = "convert(datetime,%s,120)";
                    break;
                case "%Y-%m-%d %H:%i":
                    // 年-月-日 时:分
                    paramString = "convert(datetime,%s,120)";
                    break;
                case "%Y-%m-%d %H:%i:%s":
                case "%Y-%m-%d %H:%i:%S":
                case "%Y-%m-%d %T":
                    // 年-月-日 时:分:秒
                    paramString = "convert(datetime,%s,120)";
                    break;
                case "%H":
                case "%k":
                    // 时
                    paramString = "convert(nvarchar(2),%s,108)";
                    break;
                case "%H:%i:%s":
                case "%H:%i:%S":
                    // 时:分:秒
                    paramString = "convert(time,%s,8)";
                    break;
                case "%m-%d":
                    // 月-日
                    paramString = "convert(nvarchar(5),%s,110)";
                    break;
                case "%m":
                    // 月
                    paramString = "DatePart(month,%s)";
                    break;
                case "%d":
                    // 日
                    paramString = "DatePart(day,%s)";
                    break;
                case "%w":
                    // 星期索引
                    paramString = "DatePart(Weekday,%s)-1";
                    break;
                default:
                    throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DATE_TYPE, paramString);
            }
        } else {
            // Style 120 writes "yyyy-mm-dd hh:mi:ss", and the nvarchar lengths cut that text down
            // to the fields the pattern asks for. For example, 10 keeps "yyyy-mm-dd" and 16 keeps
            // it up to the minutes.
            switch (paramString) {
                case "%Y":
                    // 四位年
                    paramString = "convert(nvarchar(4),%s,120)";
                    break;
                case "%Y-%m":
                    // 年-月
                    paramString = "convert(nvarchar(7),%s,120)";
                    break;
                case "%Y-%m-%d":
                    // 年-月-日
                    paramString = "convert(nvarchar(10),%s,120)";
                    break;
                case "%Y-%m-%d %H":
                case "%Y-%m-%d %h":
                case "%Y-%m-%d %k":
                    // 年-月-日 时
                    paramString = "convert(nvarchar(13),%s,120)";
                    break;
                case "%Y-%m-%d %H:%i":
                    // 年-月-日 时:分
                    paramString = "convert(nvarchar(16),%s,120)";
                    break;
                case "%Y-%m-%d %H:%i:%s":
                case "%Y-%m-%d %H:%i:%S":
                case "%Y-%m-%d %T":
                    // 年-月-日 时:分:秒
                    paramString = "convert(nvarchar(19),%s,120)";
                    break;
                case "%H":
                case "%k":
                    // 时
                    paramString = "convert(nvarchar(2),%s,108)";
                    break;
                case "%H:%i:%s":
                case "%H:%i:%S":
                    // 时:分:秒
                    paramString = "convert(varchar,%s,8)";
                    break;
                case "%m-%d":
                    // 月-日
                    paramString = "convert(nvarchar(5),%s,110)";
                    break;
                case "%m":
                    // 月
                    paramString = "DatePart(month,%s)";
                    break;
                case "%d":
                    // 日
                    paramString = "DatePart(day,%s)";
                    break;
                case "%w":
                    // 星期索引
                    paramString = "DatePart(Weekday,%s)-1";
                    break;
                default:
                    throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DATE_TYPE, paramString);
            }
        }
        return paramString;
    }

    /**
     * 功能描述: format(自定义格式) 把钱的类型的数值转换成钱符号的数据 format( money , precision )
     * 精度是整数时即MYSQL的FORMAT(X, D[, locale])：千分位、保留D位小数；SQLSERVER的.NET格式字符串：'N2' -> format(X, 2[, locale])，
     * 'F2' -> cast(X as decimal(65, 2))，日期格式(如'yyyy-MM-dd') -> date_format；其它格式字符串没有对应的转换
     */
    private static String format(List<QueryField> list) {
        // Two or three arguments are allowed: the value, a precision or pattern, and an optional
        // locale.
        if (CollectionUtils.isEmpty(list) || (list.size() != 2 && list.size() != 3)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "format", "2 or 3", list == null ? 0 : list.size());
        }
        // An unquoted integer second argument is already MySQL's FORMAT(X, D[, locale]) form, so
        // every argument is passed through unchanged.
        if (NumberUtil.isInteger(list.get(1).toSql())) {
            return "format(" + subFunction(list) + ")";
        }
        // strip removes every leading and trailing single quote, so 'N2' is matched as N2.
        String pattern = StringUtils.strip(list.get(1).toSql(), "'");
        // N or F is matched in either case, followed by optional digits, and the digits default to
        // 2. For example, 'F3' becomes cast(x as decimal(65, 3)) and 'N' becomes format(x, 2).
        if (pattern.matches("[NnFf]\\d*")) {
            String digits = StringUtils.defaultIfEmpty(pattern.substring(1), "2");
            if (StringUtils.startsWithIgnoreCase(pattern, "F")) {
                return "cast(" + list.get(0).toSql() + " as decimal(65, " + digits + "))";
            }
            // A locale such as 'en-US' becomes 'en_US' because its hyphens are replaced with
            // underscores; the surrounding quotes stay in place.
            String locale = list.size() == 3 ? ", " + StringUtils.replace(list.get(2).toSql(), "-", "_") : "";
            return "format(" + list.get(0).toSql() + ", " + digits + locale + ")";
        }
        // The pattern must have been quoted, and it must contain at least one of the characters y,
        // M, d, H, h, m or s. Each is checked as a single character rather than a whole word.
        if (StringUtils.startsWith(list.get(1).toSql(), "'") && StringUtils.containsAny(pattern, "yMdHhms")) {
            // "%" is replaced first with "%%" so that a literal percent sign survives date_format.
            // The percent signs put in by later replacements are not rescanned. Replacement is
            // case-sensitive, and at the same position a longer token is listed before its shorter
            // form, so "yyyy" wins over "yy". For example, 'dd/MM/yyyy HH:mm' becomes '%d/%m/%Y
            // %H:%i'.
            return "date_format(" + list.get(0).toSql() + ", '" + StringUtils.replaceEach(pattern,
                    new String[]{"%", "yyyy", "yy", "MMMM", "MMM", "MM", "M", "dddd", "ddd", "dd", "d", "HH", "H", "hh", "h", "mm", "ss", "tt"},
                    new String[]{"%%", "%Y", "%y", "%M", "%b", "%m", "%c", "%W", "%a", "%d", "%e", "%H", "%k", "%h", "%l", "%i", "%s", "%p"}) + "')";
        }
        // A quoted pattern that is neither N/F nor date-like has no equivalent, so the call fails.
        throw new SqlParserRuntimeException(SqlParserExceptionEnum.FUNC_PARAM_ERROR, "format", list.get(1).toSql());
    }

    /**
     * 功能描述: from_unixtime(sec,fmt)
     * <p>
     * sec number 从 1970 年开始的秒
     * fmt   String (可选) 规定日期/时间的输出格式 <br>
     * 答案：select from_unixtime(1009843200, ' %Y %D %M %H: %i: %s ')  -> "2002 1st January 00: 00: 00";
     */
    private static String fromUnixTime(List<QueryField> list) {
        // One or two arguments are allowed: the seconds value and an optional MySQL format.
        if (CollectionUtils.isEmpty(list) || (list.size() != 1 && list.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "from_unixtime", "1 or 2", list == null ? 0 : list.size());
        }
        String param0 = list.get(0).toSql();
        // A quoted seconds literal has its quotes removed so that it is added as a number.
        if (StringUtils.startsWith(param0, "'") && StringUtils.endsWith(param0, "'")) {
            param0 = StringUtils.replace(param0, "'", "");
        }
        // The seconds are added to the 1970-01-01 epoch; for example, from_unixtime(86400) becomes
        // dateadd(s, 86400, '19700101').
        String result = "dateadd(s, " + param0 + ", '19700101')";
        // 如果有日期格式化模板传递过，格式化日期的返回值
        if (list.size() == 2) {
            String param1 = list.get(1).toSql();
            // The date branch of castMysqlDate2SQLServer is used, so '%Y-%m-%d' wraps the result
            // as convert(date,dateadd(s, ...),120).
            String type = castMysqlDate2SQLServer(param1, true);
            result = String.format(type, result);
        }
        return result;
    }

    /**
     * 功能描述: group_concat( [distinct] 要连接的字段 [order by 排序字段 asc/desc ] [separator '分隔符'] ) stuff((select distinct ',' + 要连接的字段 order by 排序字段 asc/desc for xml path('')) , 1 , 1 , '") 或者 stuff((select distinct ',' + 要连接的字段 from <table_name> where group by <group by字段>order by 排序字段 asc/desc for xml path('')) , 1 , 1 , '") <br>
     */
    private static String groupConcat(List<QueryField> list) {
        // Each element is sorted by its SQL text. Text starting with "order by " becomes the
        // ordering, text starting with "separator " gives the separator, and an exact "distinct "
        // (with its trailing space) adds DISTINCT. Everything else becomes a selected expression.
        if (CollectionUtils.isEmpty(list)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "GROUP_CONCAT", ">0", 0);
        }
        StringBuilder sb = new StringBuilder("STUFF((SELECT ");
        // The separator is kept as a quoted SQL literal. A separator given in the call is taken as
        // the text after "separator ", so it keeps its own quotes.
        String separator = "','";
        List<String> selectList = new ArrayList<>();
        String orderBy = null;
        // DISTINCT goes straight into the builder here, but the selected expressions are added
        // only after the loop ends. That keeps DISTINCT right after SELECT wherever it appears in
        // the argument list.
        for (QueryField field : list) {
            String param = field.toSql();
            if (StringUtils.startsWith(param, "order by ")) {
                // ORDER BY
                orderBy = param;
            } else if (StringUtils.startsWith(param, "separator ")) {
                // 获取分隔符
                separator = StringUtils.substringAfter(param, "separator ");
            } else if (StringUtils.equals(param, "distinct ")) {
                // DISTINCT
                sb.append("DISTINCT ");
            } else {
                // SELECT
                selectList.add(param);
            }
        }
        // The separator and every expression are joined with "+", so the fields a and b give
        // ','+a+b.
        StringBuilder selectSb = new StringBuilder(separator);
        selectList.forEach(select -> selectSb.append("+").append(select));
        sb.append(selectSb).append(" JJ_SS_GROUP_CONCAT");
        // ORDER BY
        if (null != orderBy) {
            sb.append(" ").append(orderBy);
        }
        // FOR xml path('') concatenates the rows into one string, and STUFF(...,1,1,'') then
        // removes its first character. For example, GROUP_CONCAT(name) becomes STUFF((SELECT
        // ','+name JJ_SS_GROUP_CONCAT FOR xml path ('')),1,1,'').
        sb.append(" FOR xml path ('')),1,1,'')");
        return sb.toString();
    }

    /**
     * 功能描述: ISNULL ( check_expression , replacement_value ) 如果check_expression 不为 NULL，则返回该表达式的值；否则返回 replacement_value
     */
    private static String isNull(List<QueryField> list) {
        // Exactly two arguments are expected, and they are passed to ifnull in the same order.
        checkFuncParam(FunctionType.ISNULL, list, 2);
        return "ifnull(" + subFunction(list) + ")";
    }

    /**
     * 功能描述: INSTR(str,substr) INSTR() 函数返回在字符串中第一次出现子字符串的位置 <br>
     * CHARINDEX ( expressionToFind ,expressionToSearch [ ,start_location ] ) 注意：start_location不做处理
     * 返回值是一个长整型，它等于被忽略的字符串中 expressionToFind 第一次出现的位置
     */
    private static String instr(List<QueryField> list) {
        checkFuncParam(FunctionType.INSTR, list, 2);
        // The arguments are swapped because MySQL INSTR takes (str, substr) while CHARINDEX takes
        // (substr, str). For example, instr(col,'a') becomes CHARINDEX('a', col).
        return "CHARINDEX(" + list.get(1).toSql() + ", " + list.get(0).toSql() + ")";
    }

    /**
     * 功能描述: LAST_DAY(date)  convert(nvarchar,dateadd(month,datediff(month,-1, select sysdatetime()),-1),23)
     */
    private static String lastDay(List<QueryField> list) {
        checkFuncParam(FunctionType.LAST_DAY, list, 1);
        // -1 as a date is 1899-12-31. For the date 2024-02-10, datediff(month,-1,d) gives 1490,
        // and adding 1490 months to 1899-12-31 reaches February 2024. The day is clamped to the
        // month end, giving 2024-02-29, and style 23 prints it as yyyy-mm-dd.
        return "convert(nvarchar,dateadd(month,datediff(month,-1," + list.get(0).toSql() + "),-1),23)";
    }

    /**
     * 功能描述: LENGTH(str)    DataLength(str)
     */
    private static String length(List<QueryField> list) {
        // There is no argument count check; the argument text goes straight into DataLength.
        return "DataLength(" + subFunction(list) + ")";
    }

    /**
     * 功能描述: LOCATE(substr,str) charindex(substr,str,start) 针对这个函数其实可以和instr函数共用
     */
    private static String locate(List<QueryField> list) {
        // LOCATE(substr, str[, pos]) has the same argument order as CHARINDEX, so the arguments
        // are passed through after the count check.
        if (CollectionUtils.isEmpty(list) || (list.size() != 2 && list.size() != 3)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "locate", "2 or 3", list == null ? 0 : list.size());
        }
        return "CHARINDEX(" + subFunction(list) + ")";
    }

    /**
     * 功能描述: makedate(year,dayOfYear)
     * 日期为所给年份的第dayOfYear天，dayOfYear不是正数时返回null
     */
    private static String makeDate(List<QueryField> list) {
        checkFuncParam(FunctionType.MAKEDATE, list, 2);
        // A quoted day literal is unquoted first, so that '32' and 32 are handled the same way.
        String day = list.get(1).toSql();
        if (StringUtils.startsWith(day, "'") && StringUtils.endsWith(day, "'")) {
            day = StringUtils.replace(day, "'", "");
        }
        // SQL is produced only for a positive integer literal day. A column, an expression, or a
        // day of zero or less makes this return a Java null rather than SQL text.
        if (NumberUtil.isInteger(day) && Integer.parseInt(day) > 0) {
            String year = list.get(0).toSql();
            // 常量年份补全后加上单引号
            if (list.get(0) instanceof BaseQueryField) {
                year = makeUpYear(year);
                year = "'" + year + "'";
            }
            // datediff(year, 0, Y) counts the years from 1900 to Y, and day-1 as a date is that
            // many days after 1900-01-01. For example, year 2021 and day 32 give dateadd(year,
            // 121, 31), which is 1900-02-01 plus 121 years, or 2021-02-01.
            return "dateadd(year, datediff(year, 0, " + year + "), " + day + "-1)";
        }
        return null;
    }

    /**
     * 功能描述: mod(int,int) -> int1%int2 MOD()并不是一个函数，而是%运算符的一个别名。它依然可以返回两个参数的余数，并且可以处理双精度的数字和小数点转换。
     */
    private static String mod(List<QueryField> list) {
        checkFuncParam(FunctionType.MOD, list, 2);
        // The two operands are joined with the % operator, with no parentheses added around them.
        return list.get(0).toSql() + "%" + list.get(1).toSql();
    }

    /**
     * 功能描述: position(substr in str) -> charindex(substr,str)
     */
    private static String position(List<QueryField> list) {
        checkFuncParam(FunctionType.POSITION, list, 1);
        // Only one argument is accepted: a named list holding exactly two fields. Those two fields
        // become the CHARINDEX arguments in the order they are stored.
        QueryField queryField = list.get(0);
        if (!(queryField instanceof NamedListQueryField)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.PARAM_IS_NOT_NAMED_LIST, "position");
        }
        List<QueryField> queryFields = ((NamedListQueryField) queryField).getQueryFields();
        if (CollectionUtils.isEmpty(queryFields) || queryFields.size() != 2) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "position-NamedListQueryField", 2, null == queryFields ? 0 : queryFields.size());
        }
        return "CHARINDEX(" + subFunction(queryFields) + ")";
    }


    /**
     * 功能描述: QUARTER(date) DatePart(quarter，date)<br>
     * <p>
     * DATEPART ( datepart , date )<br>
     * DAY ( date )<br>
     * GetDate()：返回当前系统的日期和时间
     */
    private static String quarter(List<QueryField> list) {
        checkFuncParam(FunctionType.QUARTER, list, 1);
        // This maps straight to the quarter datepart, which gives 1 to 4.
        return "DatePart(quarter," + list.get(0).toSql() + ")";
    }

    /**
     * 功能描述: str_to_date(str,format)
     */
    private static String strToDate(List<QueryField> list) {
        checkFuncParam(FunctionType.STR_TO_DATE, list, 2);
        // The date branch of the template is used; for example,
        // str_to_date('2020-01-02','%Y-%m-%d') becomes convert(date,'2020-01-02',120).
        String type = castMysqlDate2SQLServer(list.get(1).toSql(), true);
        return String.format(type, list.get(0).toSql());
    }

    /**
     * 功能描述: substr(string , start)
     */
    private static String substr(List<QueryField> list) {
        // The inherited parser supplies the map with "str", "pos" and, when given, "len". A null
        // map makes this handler return null as well.
        Map<String, String> map = analysisSubstrParam(list);
        if (null == map) {
            return null;
        }
        StringBuilder sb = new StringBuilder("substring(");
        sb.append(map.get("str")).append(", ");
        // 字符串的字符数
        String strLength = "char_length(" + map.get("str") + ")";
        String pos = map.get("pos");
        if (StringUtils.startsWith(pos, "'") && StringUtils.endsWith(pos, "'")) {
            pos = StringUtils.replace(pos, "'", "");
        }
        // A negative start counts from the end of the string: "-3" becomes char_length(s)-3+1,
        // which is 8 for a ten-character string and points at the third character from the end.
        if (StringUtils.startsWith(pos, "-")) {
            // 传入负值，表示从结尾搜索字符串的开始位置
            pos = strLength + pos + "+1";
        }
        sb.append(pos).append(", ");
        if (map.containsKey("len")) {
            sb.append(map.get("len"));
        } else {
            // Without a length, the full character count is used, which is always enough to reach
            // the end of the string from any start.
            sb.append(strLength);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 功能描述: TIME_FORMAT(time, format)，MYSQL的同名函数
     */
    private static String timeFormat(List<QueryField> list) {
        // The call keeps the same name, and the argument text is passed through unchanged.
        return "time_format(" + subFunction(list) + ")";
    }

    private static String timestampDiff(List<QueryField> list) {
        checkFuncParam(FunctionType.TIMESTAMPDIFF, list, 3);
        String datetimeUnit = list.get(0).toSql();
        // 校验时间单位
        TimestampDiffEnum.getEnum(datetimeUnit);
        String datetimeExpr1 = list.get(1).toSql();
        String datetimeExpr2 = list.get(2).toSql();
        return "datediff(" + datetimeUnit + "," + datetimeExpr1 + "," + datetimeExpr2 + ")";
    }

    /**
     * TO_DAYS ( date )
     * 针对0001-01-01这个时间解析1天，再进行加减转换。
     */
    private static String toDays(List<QueryField> list) {
        checkFuncParam(FunctionType.TO_DAYS, list, 1);
        // This adds 366 to the day count from 0001-01-01, so the date '0001-01-01' itself gives
        // 366 and each later day adds one.
        return "datediff(day,'0001-01-01'," + list.get(0).toSql() + ")+366";
    }

    private static String trim(List<QueryField> list) {
        checkFuncParam(FunctionType.TRIM, list, 1);
        QueryField queryField = list.get(0);
        String param;
        // In the named form, only the second field (the string) is used and the first field is
        // never read. A first name of LEADING gives ltrim, TRAILING gives rtrim, and any other
        // name, such as BOTH, falls through to trim both ends.
        if (queryField instanceof NamedListQueryField) {
            NamedListQueryField namedListQueryField = (NamedListQueryField) queryField;
            List<QueryField> queryFields = namedListQueryField.getQueryFields();
            param = queryFields.get(1).toSql();
            List<String> names = namedListQueryField.getNames();
            if (StringUtils.equalsIgnoreCase(names.get(0), "LEADING")) {
                return "ltrim(" + param + ")";
            } else if (StringUtils.equalsIgnoreCase(names.get(0), "TRAILING")) {
                return "rtrim(" + param + ")";
            }
        } else if (queryField instanceof BaseQueryField) {
            param = queryField.toSql();
            // A numeric literal is quoted so that it is trimmed as a string; for example, 12
            // becomes '12'.
            if (NumberUtil.isNumber(param)) {
                param = "'" + param + "'";
            }
        } else {
            param = queryField.toSql();
        }
        return "rtrim(ltrim(" + param + "))";
    }

    /**
     * 功能描述: UNIX_TIMESTAMP(date)
     * <p>
     * 是 1970.1.1 UTC 即 1970 年 1 月 1 日(UTC 时间) 到指定时间的秒数。 <br>
     * 参数 date 可以是一个 DATE 字符串、DATETIME 字符串、 TIMESTAMP 或一个 YYMMDD 或 YYYYMMDD 格式的本地时间数字
     */
    private static String unixTimestamp(List<QueryField> list) {
        // A null or empty list is allowed and means the current time. Exactly one argument is used
        // as the date, and two or more fail.
        if (CollectionUtils.isNotEmpty(list) && list.size() != 1) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "unix_timestamp", "0 or 1", list.size());
        }
        // 默认值获取当前时间
        String date = "getdate()";
        if (CollectionUtils.isNotEmpty(list)) {
            date = list.get(0).toSql();
        }
        // The result counts seconds from 1970-01-01; for example, unix_timestamp() becomes
        // datediff(second,'19700101',getdate()).
        return "datediff(second,'19700101'," + date + ")";
    }

    private static String user(List<QueryField> list) {
        // Shared by USER, SESSION_USER and SYSTEM_USER, and it ignores any arguments.
        return "user()";
    }

    /**
     * 功能描述: UUID()
     * <p>
     * NEWID ( )
     * UUID() :不支持参数
     */
    private static String uuid(List<QueryField> list) {
        return "newid()";
    }

    /**
     * 功能描述: version()    @@version
     */
    private static String version(List<QueryField> list) {
        return "@@version";
    }

    /**
     * 功能描述: week(date) DATEPART ( datepart , date ) 返回0-53 因为sqlserver是1-54所以需要减一
     */
    private static String week(List<QueryField> list) {
        // One or two arguments are allowed, but only the first is read; an optional second
        // argument never changes the output.
        if (CollectionUtils.isEmpty(list) || (list.size() != 1 && list.size() != 2)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, "week", "1 or 2", list == null ? 0 : list.size());
        }
        return "DatePart(Week," + list.get(0).toSql() + ")-1";
    }

    /**
     * 功能描述: weekday
     * MySQL的 WEEKDAY() 函数返回与周对应的日期的工作日索引(0 = Monday， 1 = Tuesday，  ...  6 = Sunday)。 <br>
     * SQLSERVER没有WEEKDAY函数，weekday(date)即MYSQL的WEEKDAY，原样输出 <br>
     * (SQLSERVER的DATEPART(weekday, date)星期日为1，与之不同)<br>
     */
    private static String weekday(List<QueryField> list) {
        checkFuncParam(FunctionType.WEEKDAY, list, 1);
        // The call keeps the same name, and the single argument is passed through unchanged.
        return "weekday(" + subFunction(list) + ")";
    }

    /**
     * 功能描述: yearweek(date)      select cast(DatePart(year，表字段ID) as varchar) + cast(DatePart(Week，表字段ID)-1 as varchar)
     */
    private static String yearWeek(List<QueryField> list) {
        checkFuncParam(FunctionType.YEARWEEK, list, 1);
        String param0 = list.get(0).toSql();
        // The year and the week minus one are joined as strings without padding; for example, year
        // 2024 and DatePart week 5 give "2024" + "4", which is "20244".
        return "cast(DatePart(year," + param0 + ") as varchar)+cast(DatePart(Week," + param0 + ")-1 as varchar)";
    }

    /**
     * 去除首尾的指定的特殊字符(包含多个特殊字符)
     *
     * @param str      字符
     * @param splitter 指定的特殊字符
     * @return 去除首尾指定的特殊字符
     */
    public static String trimBothChars(String str, String splitter) {
        // The regex removes any run of the splitter at the start or at the end of the string. For
        // example, a splitter of "," builds "^,*|,*$", so ",,a,b,," becomes "a,b".
        String regex = "^" + splitter + "*|" + splitter + "*$";
        return str.replaceAll(regex, "");
    }
}
