/*
 * Static helpers shared by the per-database function converters. Each helper works on the rendered
 * SQL of already-parsed arguments, obtained via toSql, rather than on the expression tree, so its
 * output depends on how each argument prints itself. Failures throw SqlParserRuntimeException,
 * except the SUBSTR/SUBSTRING split, which returns null.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl;

import cn.hutool.core.util.NumberUtil;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.NamedListQueryField;
import com.zalmevel.sqlparser.infrastructure.constant.KeyWordConstant;
import com.zalmevel.sqlparser.infrastructure.constant.SymbolConstant;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 函数解析基类：各数据库函数解析共用的方法
 */
public class FunctionParserImpl {

    /**
     * 校验函数参数个数
     * @param type 函数类型
     * @param params 参数
     * @param n 需要的参数个数
     */
    protected static void checkFuncParam(FunctionType type, List<QueryField> params, int n) {
        // A null list counts as zero arguments, so it fails any n above zero. Example: type SUBSTR
        // with n = 2 and three arguments throws a message ending "function SUBSTR needs 2 params,
        // but got 3".
        int size = null == params ? 0 : params.size();
        if (size != n) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM, type.name(), n, size);
        }
    }

    /**
     * 拼接函数参数，以", "分隔
     * @param params 参数
     * @return 参数sql
     */
    protected static String subFunction(List<QueryField> params) {
        // Null and empty lists both give SymbolConstant.NULL_STRING instead of failing.
        if (CollectionUtils.isEmpty(params)) {
            return SymbolConstant.NULL_STRING;
        }
        return params.stream().map(Dml::toSql).collect(Collectors.joining(SymbolConstant.COMMA_));
    }

    /**
     * MySQL日期格式转换成Oracle/PostgreSQL的to_char格式，保留引号
     * 例如：'%Y-%m-%d %H:%i:%s' 转成 'yyyy-mm-dd hh24:mi:ss'
     * @param fmt MySQL日期格式
     * @return to_char格式
     */
    protected static String castMysqlDateFmt(String fmt) {
        // replaceEach makes a single pass and never rescans inserted text, so a result such as
        // "mm" cannot be matched again. Tokens are case-sensitive (%m gives mm, %M gives month),
        // and unknown tokens stay unchanged. Example: '%d/%m/%Y' becomes 'dd/mm/yyyy'.
        return StringUtils.replaceEach(fmt,
                new String[]{"%Y", "%y", "%m", "%c", "%d", "%e", "%H", "%k", "%h", "%I", "%l", "%i", "%s", "%S",
                        "%T", "%j", "%w", "%p", "%M", "%b", "%W", "%a", "%f"},
                new String[]{"yyyy", "yy", "mm", "mm", "dd", "dd", "hh24", "hh24", "hh12", "hh12", "hh12", "mi", "ss", "ss",
                        "hh24:mi:ss", "ddd", "D", "AM", "month", "mon", "day", "dy", "ff"});
    }

    /**
     * GROUP_CONCAT转换成聚合函数：LISTAGG(Oracle)、string_agg(PostgreSQL)
     * 参数依次为：值表达式，可选的"distinct "，可选的"order by x,y"，可选的"separator ';'"
     * 没有order by时按值表达式排序
     * @param params 参数
     * @param sb 函数开头，例如"LISTAGG("，结果写入其中
     * @param orderBySb 排序开头，例如") WITHIN GROUP (ORDER BY "
     */
    protected static void groupConcatToAgg(List<QueryField> params, StringBuilder sb, StringBuilder orderBySb) {
        // Default separator used when no separator argument is given; it is already quoted as a
        // SQL literal.
        String separator = "','";
        String orderBy = null;
        String distinct = SymbolConstant.NULL_STRING;
        List<String> valueList = new ArrayList<>();
        // Each argument is classified by its rendered text: it starts with ORDER_BY_, starts with
        // SEPARATOR_, exactly equals DISTINCT_, or else counts as a value. A later order-by or
        // separator argument replaces an earlier one.
        for (QueryField p : params) {
            String param = p.toSql();
            if (StringUtils.startsWith(param, KeyWordConstant.ORDER_BY_)) {
                orderBy = StringUtils.substringAfter(param, KeyWordConstant.ORDER_BY_);
            } else if (StringUtils.startsWith(param, KeyWordConstant.SEPARATOR_)) {
                separator = StringUtils.substringAfter(param, KeyWordConstant.SEPARATOR_);
            } else if (StringUtils.equals(param, KeyWordConstant.DISTINCT_)) {
                distinct = KeyWordConstant.DISTINCT_;
            } else {
                valueList.add(param);
            }
        }
        // Several value arguments are joined with _CONCAT_ into one expression. That expression is
        // also reused as the sort key when no order-by argument was given.
        String value = String.join(KeyWordConstant._CONCAT_, valueList);
        // Example: one value name, a separator argument ';', no order-by, sb "LISTAGG(" and
        // orderBySb ") WITHIN GROUP (ORDER BY " leave sb as LISTAGG(name, ';') WITHIN GROUP (ORDER
        // BY name).
        sb.append(distinct).append(value).append(SymbolConstant.COMMA_).append(separator)
                .append(orderBySb).append(null == orderBy ? value : orderBy)
                .append(SymbolConstant.RIGHT_BRACKET);
    }

    /**
     * MAKEDATE的年份：两位年份0-69为2000-2069，70-99为1970-1999
     * @param year 年份，可带引号
     * @return 去掉引号后的年份，不是数字时原样返回
     */
    protected static String makeUpYear(String year) {
        // Quotes are stripped first, so 69 and '69' behave the same, and the unquoted text is what
        // every branch returns.
        year = StringUtils.replace(year, SymbolConstant.SINGLE_QUOTES, SymbolConstant.NULL_STRING);
        // Non-integer input, such as a column name, is returned as it is apart from the removed
        // quotes.
        if (!NumberUtil.isInteger(year)) {
            return year;
        }
        int yearNum = Integer.parseInt(year);
        // Example: '05' becomes 2000 + 5 and 85 becomes 1900 + 85. Values outside 0-99, including
        // negatives and four-digit years, pass through as written.
        if (yearNum >= 0 && yearNum <= 69) {
            return String.valueOf(2000 + yearNum);
        }
        if (yearNum >= 70 && yearNum <= 99) {
            return String.valueOf(1900 + yearNum);
        }
        return year;
    }

    /**
     * 解析SUBSTR/SUBSTRING的参数：substr(str, pos[, len]) 或 substring(str FROM pos [FOR len])
     * @param params 参数
     * @return str、pos、len(可选)，无法解析时返回null
     */
    protected static Map<String, String> analysisSubstrParam(List<QueryField> params) {
        // Returns null for null or empty input, for a lone argument that is not a named list, for
        // a named list that does not fit the FROM/FOR shape, and for any count other than two or
        // three values.
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }
        List<QueryField> queryFields = params;
        // A single named-list argument comes from the FROM/FOR form. Names must line up one-to-one
        // with values, the second name must be FROM and, with three values, the third must be FOR,
        // both compared ignoring case; the first name is not checked.
        if (params.size() == 1 && params.get(0) instanceof NamedListQueryField) {
            NamedListQueryField namedListQueryField = (NamedListQueryField) params.get(0);
            queryFields = namedListQueryField.getQueryFields();
            List<String> names = namedListQueryField.getNames();
            if (CollectionUtils.isEmpty(queryFields) || null == names || names.size() != queryFields.size()
                    || queryFields.size() < 2 || !StringUtils.equalsIgnoreCase("from", names.get(1))
                    || (queryFields.size() == 3 && !StringUtils.equalsIgnoreCase("for", names.get(2)))) {
                return null;
            }
        }
        if (queryFields.size() != 2 && queryFields.size() != 3) {
            return null;
        }
        // Example: substring(s FROM 2 FOR 3) and substr(s, 2, 3) both yield str=s, pos=2, len=3.
        // With two values the len key is absent rather than null.
        Map<String, String> map = new HashMap<>(4);
        map.put("str", queryFields.get(0).toSql());
        map.put("pos", queryFields.get(1).toSql());
        if (queryFields.size() == 3) {
            map.put("len", queryFields.get(2).toSql());
        }
        return map;
    }
}
