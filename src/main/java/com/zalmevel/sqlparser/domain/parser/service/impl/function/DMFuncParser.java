/*
 * Generates DM SQL for functions by extending the Oracle function parser; DM_FUNC_MAP registers
 * only a DM-specific cast, keyed by function type.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.function;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql.OracleFuncParser;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * DM数据库函数处理
 **/
public class DMFuncParser extends OracleFuncParser {
    public static Map<FunctionType, Function<List<QueryField>, String>> DM_FUNC_MAP = new HashMap<>();
    static {
        //类型转换 转为内置数据类型
        DM_FUNC_MAP.put(FunctionType.CAST, DMFuncParser::cast);
    }

    protected static String cast(List<QueryField> params) {
        // Three params are required; the first is the value and the third the target type, while
        // the second is not read.
        checkFuncParam(FunctionType.CAST, params, 3);
        return "cast(" + params.get(0).toSql() + " as " + convertTypeHanding(params.get(2).toSql()) + ")";
    }

    private static String convertTypeHanding (String paramRight){
        //不支持UNSIGNED参数，直接抛出错误信息
        if (StringUtils.equalsIgnoreCase("unsigned" , paramRight)){
            // Only an exact, case-insensitive "unsigned" is rejected.
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSIGNED_NOT_SUPPORTED);
        } else {
            // Lowercases the type, then replaces in one pass. At each point the earliest match
            // wins, and at the same position the first listed term wins. So "datetime" becomes
            // "DATE" rather than "dateDATE", and "decimal(10,2)" becomes "NUMBER(10,2)".
            paramRight = StringUtils.replaceEach(paramRight.toLowerCase() ,
                    new String [] {"binary" , "datetime" , "time" , "decimal" , "signed"} ,
                    new String [] {"RAW" , "DATE" , "DATE" , "NUMBER" , "INT"});
        }
        return paramRight;
    }
}
