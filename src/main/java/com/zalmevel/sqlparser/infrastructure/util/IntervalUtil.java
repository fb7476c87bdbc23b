/*
 * Rewrites a SQL INTERVAL addition or subtraction into the date arithmetic of the target database
 * held in ThreadLocalVal. Oracle, DM and ST get add_months() or plain date plus and minus, SQL
 * Server gets nested dateadd() calls, and PostgreSQL and Kingbase get an INTERVAL literal. Each
 * dialect method strips single quotes from the amount and folds a leading minus on it together
 * with the minus flag into one sign. Compound amounts, written as two numbers joined by an
 * underscore, go through getIntervalComplexExpr to be split and checked. The result is SQL text,
 * or null for a year-month pair with a decimal part.
 */
package com.zalmevel.sqlparser.infrastructure.util;

import cn.hutool.core.util.NumberUtil;

import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.IntervalQueryField;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.enums.IntervalTypeEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import org.apache.commons.lang3.StringUtils;

/**
 * INTERVAL 拼接工具类
 *
 */
public class IntervalUtil {
    /**
     * INTERVAL: 根据不同数据库处理， 返回不同sql
     *
     * @param minus ：决定是否需要加减，true-减，false-加
     * @param firstParamStr ：时间
     * @param funcName ：函数名字
     * @param intervalQueryField ：需要加减的字段
     * @return
     */
    public static String intervalHandingByDB(boolean minus, String firstParamStr, String funcName, IntervalQueryField intervalQueryField) {
        // The target type must be set on this thread through ThreadLocalVal.setDbType before the
        // call. If it is null or any type not tested below, the method throws UNSUPPORTED_DB_TYPE.
        DBType dbType = ThreadLocalVal.getDbType();
        if (DBType.ORACLE.equals(dbType) || DBType.DM.equals(dbType) || DBType.ST.equals(dbType)) {
            return oracleIntervalHanding(minus, firstParamStr, funcName, intervalQueryField);
        }
        if(DBType.SQLSERVER.equals(dbType)){
            return sqlServerIntervalHanding(minus, firstParamStr, funcName, intervalQueryField);
        }
        if(DBType.POSTGRESQL.equals(dbType)||DBType.KINGBASE.equals(dbType)){
            return pgIntervalHanding(minus, firstParamStr, funcName, intervalQueryField);
        }
        throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DB_TYPE);
    }

    /**
     * INTERVAL: 处理成Oracle函数: add_months() 或者 日期加减
     *
     * @param minus ：决定是否需要加减，true-减，false-加
     * @param firstParamStr ：时间
     * @param funcName ：函数名字
     * @param intervalQueryField ：需要加减的字段
     * @return
     */
    public static String oracleIntervalHanding(boolean minus, String firstParamStr, String funcName, IntervalQueryField intervalQueryField) {
        StringBuilder sb = new StringBuilder();

        // 1. 处理第一个参数, 如果第一个参数是是带\'\'的字符串，则使用to_date()函数处理
        if (StringUtils.startsWith(firstParamStr, "\'") && StringUtils.endsWith(firstParamStr, "\'")) {
            // 例如 to_date('2018-04-23','yyyy-mm-dd hh24:mi:ss')
            firstParamStr = "to_date(" + firstParamStr + ",'yyyy-mm-dd hh24:mi:ss')";
        }

        // 2. 将第二个参数中的'\''去掉，得到意图：若有负号，则已包含减法意图（同时排除负号本身）
        String expr = intervalQueryField.getQueryField().toSql();
        // Every single quote is removed, not just the outer pair, so the quoted amount '3' becomes
        // 3 and '1_2' becomes 1_2.
        if (StringUtils.startsWith(expr, "\'") && StringUtils.endsWith(expr, "\'")) {
            expr = StringUtils.replace(expr, "\'", "");
        }

        // 3. 按INTERVAL类型拼接：月、季度、年使用add_months()，其余直接做日期加减
        IntervalTypeEnum intervalType = intervalQueryField.getIntervalType();
        // The compound path needs both a compound type and an underscore in the amount. A compound
        // type with a plain amount such as 5 falls to the single-value branch below.
        if (intervalType.isComplex() && StringUtils.contains(expr, "_")) {
            String[] paramSplit = getIntervalComplexExpr(funcName, expr);
            // The XOR gives the final sign. With minus set and amount -3 it yields false, so 3 is
            // added; with minus set and amount 3 it yields true, so 3 is subtracted. Only the
            // first part's minus counts here, and the second part's minus is stripped below.
            boolean operatorFlag = StringUtils.startsWith(paramSplit[0], "-") ^ minus;// 异或处理符号
            String exprLeft = StringUtils.removeStart(paramSplit[0], "-");
            String exprRight = StringUtils.removeStart(paramSplit[1], "-");
            if (IntervalTypeEnum.YEAR_MONTH.equals(intervalType)) {
                // A year-month pair with a decimal part makes the method return null instead of
                // SQL text.
                if (NumberUtil.isDouble(exprLeft) || NumberUtil.isDouble(exprRight)) {
                    return null;
                }
                sb.append("add_months(").append(firstParamStr).append(", ");
                if (operatorFlag) {
                    sb.append("-(");
                }
                // With minus set and amount 1_2 the text reads add_months(d, -(1X+2Y)), where X is
                // the type's complex value and Y its value, so the whole sum is negated at once.
                sb.append(exprLeft).append(intervalType.getComplexValue()).append("+").append(exprRight).append(intervalType.getValue()).append(")");
                if (operatorFlag) {
                    sb.append(")");
                }
            } else {
                // Other compound types apply the same sign to both parts as plain date arithmetic,
                // for example d-1X-2Y.
                sb.append(firstParamStr).append(operatorFlag ? "-" : "+").append(exprLeft).append(intervalType.getComplexValue()).append(operatorFlag ? "-" : "+").append(exprRight).append(intervalType.getValue());
            }
        } else {
            boolean operatorFlag = StringUtils.startsWith(expr, "-") ^ minus;// 异或处理符号
            expr = StringUtils.removeStart(expr, "-");
            // YEAR_MONTH is listed here as well, for a compound type whose amount had no
            // underscore.
            if (intervalType.equals(IntervalTypeEnum.MONTH) || intervalType.equals(IntervalTypeEnum.QUARTER) || intervalType.equals(IntervalTypeEnum.YEAR) || intervalType.equals(IntervalTypeEnum.YEAR_MONTH)) {
                sb.append("add_months(").append(firstParamStr).append(", ");
                if (operatorFlag) {
                    sb.append("-");
                }
                sb.append(expr).append(intervalType.getValue()).append(")");
            } else {
                // The remaining types become d+nV or d-nV, with the type's value appended to the
                // amount.
                sb.append(firstParamStr).append(operatorFlag ? "-" : "+").append(expr).append(intervalType.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * INTERVAL: 处理成SQL Server函数: SQL Server 拼接方式：dateadd(year, num, dateStr)
     *
     * @param minus ：决定是否需要加减，true-减，false-加
     * @param firstParamStr ：时间
     * @param funcName ：函数名字
     * @param intervalQueryField ：需要加减的字段
     * @return
     */
    public static String sqlServerIntervalHanding(boolean minus, String firstParamStr, String funcName, IntervalQueryField intervalQueryField) {
        StringBuilder sb = new StringBuilder();

        // 1. 将第二个参数中的'\''去掉，得到意图：若有负号，则已包含减法意图（同时排除负号本身）
        String expr = intervalQueryField.getQueryField().toSql();
        if (StringUtils.startsWith(expr, "\'") && StringUtils.endsWith(expr, "\'")) {
            expr = StringUtils.replace(expr, "\'", "");
        }

        // 2. 以INTERVAL类型作为dateadd()的日期部分，复合类型拆成两层dateadd()
        IntervalTypeEnum intervalType = intervalQueryField.getIntervalType();
        if (intervalType.isComplex() && StringUtils.contains(expr, "_")) {
            String[] paramSplit = getIntervalComplexExpr(funcName, expr);
            boolean operatorFlag = StringUtils.startsWith(paramSplit[0], "-") ^ minus;// 异或处理符号
            String exprLeft = StringUtils.removeStart(paramSplit[0], "-");
            String exprRight = StringUtils.removeStart(paramSplit[1], "-");
            if (IntervalTypeEnum.YEAR_MONTH.equals(intervalType)) {
                if (NumberUtil.isDouble(exprLeft) || NumberUtil.isDouble(exprRight)) {
                    return null;
                }
            }
            // The enum name is split at the underscore to give the two date parts. YEAR_MONTH
            // gives YEAR and MONTH, so amount 1_2 becomes dateadd(MONTH, 2, dateadd(YEAR, 1, d)),
            // with the sign repeated on both amounts.
            String[] typeSplit = StringUtils.split(intervalType.name(), "_");
            sb.append("dateadd(").append(typeSplit[1]).append(", ").append(operatorFlag ? "-" : "").append(exprRight).append(", ").append("dateadd(").append(typeSplit[0]).append(", ").append(operatorFlag ? "-" : "").append(exprLeft).append(", ").append(firstParamStr).append("))");
        } else {
            boolean operatorFlag = StringUtils.startsWith(expr, "-") ^ minus;// 异或处理符号
            expr = StringUtils.removeStart(expr, "-");
            // The type's string form is used as the date part. With minus set and amount 3 for
            // MONTH this gives dateadd(MONTH, -3, d).
            sb.append("dateadd(").append(intervalType).append(", ").append(operatorFlag ? "-" : "").append(expr).append(", ").append(firstParamStr).append(")");
        }
        return sb.toString();
    }

    /**
     * INTERVAL: 处理成PostgreSql写法：timestamp '2019-04-30 13:22:16' - INTERVAL '1 YEAR +2 MONTH'
     *
     * @param minus ：决定是否需要加减，true-减，false-加
     * @param firstParamStr ：时间
     * @param funcName ：函数名字
     * @param intervalQueryField ：需要加减的字段
     * @return
     */
    public static String pgIntervalHanding(boolean minus, String firstParamStr, String funcName, IntervalQueryField intervalQueryField) {
        StringBuilder sb = new StringBuilder();
        // 1. 处理第一个参数, 如果第一个参数是是带\'\'的字符串，需要转成时间戳函数写法
        if (StringUtils.startsWith(firstParamStr, "\'") && StringUtils.endsWith(firstParamStr, "\'")) {
            // A quoted literal gets a timestamp prefix so it is read as a timestamp, for example
            // timestamp '2019-04-30 13:22:16'.
            firstParamStr = "timestamp " + firstParamStr;
        }
        // 2. 将第二个参数中的'\''去掉，得到意图：若有负号，则已包含减法意图（同时排除负号本身）
        String expr = intervalQueryField.getQueryField().toSql();
        if (StringUtils.startsWith(expr, "\'") && StringUtils.endsWith(expr, "\'")) {
            expr = StringUtils.replace(expr, "\'", "");
        }
        // 3. 以INTERVAL类型名作为INTERVAL字面量的单位
        IntervalTypeEnum intervalType = intervalQueryField.getIntervalType();
        if (intervalType.isComplex() && StringUtils.contains(expr, "_")) {
            String[] paramSplit = getIntervalComplexExpr(funcName, expr);
            boolean operatorFlag = StringUtils.startsWith(paramSplit[0], "-") ^ minus;// 异或处理符号
            String exprLeft = StringUtils.removeStart(paramSplit[0], "-");
            String exprRight = StringUtils.removeStart(paramSplit[1], "-");
            if (IntervalTypeEnum.YEAR_MONTH.equals(intervalType)) {
                if (NumberUtil.isDouble(exprLeft) || NumberUtil.isDouble(exprRight)) {
                    return null;
                }
            }
            String[] typeSplit = StringUtils.split(intervalType.name(), "_");
            // 符号已作用于整个INTERVAL，内部两部分同号相加
            sb.append(firstParamStr).append(operatorFlag ? " - " : " + "). append("INTERVAL '").append(exprLeft).append(" ").append(typeSplit[0]).append(" ").append("+").append(exprRight).append(" ").append(typeSplit[1]).append("'");
        } else {
            boolean operatorFlag = StringUtils.startsWith(expr, "-") ^ minus;// 异或处理符号
            expr = StringUtils.removeStart(expr, "-");
            // The single form uses the enum name as the unit, for example d + INTERVAL '3 MONTH'.
            sb.append(firstParamStr).append(operatorFlag ? " - " : " + "). append("INTERVAL '").append(expr).append(" ").append(intervalType.name()).append("'");
        }
        return sb.toString();
    }

    /**
     * INTERVAL: 拆分复杂INTERVAL的表达式
     *
     * @param funcName 函数名
     * @param expr 表达式参数
     * @return 获取正确的表达式
     */
    private static String[] getIntervalComplexExpr(String funcName, String expr) {
        // StringUtils.split drops empty tokens, so 1__2 still yields two parts, while 1_2_3 yields
        // three and is rejected.
        String[] paramSplit = StringUtils.split(expr, "_");
        if (null == paramSplit || paramSplit.length != 2) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_INTERVAL_COMPLEX_EXPR, funcName, expr);
        }
        // Both parts must pass Hutool's number check, which also admits a leading minus and
        // decimals. The callers filter out the decimal year-month case afterwards.
        if (!NumberUtil.isNumber(paramSplit[0]) || !NumberUtil.isNumber(paramSplit[1])) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.INTERVAL_COMPLEX_EXPR_PARAM_IS_NOT_NUMBER, funcName, expr);
        }
        return paramSplit;
    }

}
