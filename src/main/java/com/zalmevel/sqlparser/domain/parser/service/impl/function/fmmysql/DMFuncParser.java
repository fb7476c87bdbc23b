/*
 * Renders a CAST call as DM SQL and registers that renderer in a function map keyed by function
 * type, turning the MySQL target type into its DM type name.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.function.fmmysql;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class DMFuncParser extends OracleFuncParser {

    /**
     * Each renderer takes the call's argument fields and returns SQL text; this class registers
     * only CAST.
     */
    public static Map<FunctionType, Function<List<QueryField>, String>> DM_FUNC_MAP = new HashMap<>();


    static {
        DM_FUNC_MAP.put(FunctionType.CAST, DMFuncParser::cast);
    }


    protected static String cast(List<QueryField> list) {
        checkFuncParam(FunctionType.CAST, list, 3);
        // The third argument holds the target type, and the second is not rendered.
        return "cast(" + list.get(0).toSql() + " as " + convertTypeHanding(list.get(2).toSql()) + ")";

    }

    // Maps a MySQL cast target type to the corresponding DM type; unsigned is rejected.
    private static String convertTypeHanding(String paramRight) {
        if(StringUtils.equalsIgnoreCase("unsigned", paramRight)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSIGNED_NOT_SUPPORTED);
        }
        // Input is lowercased first, so "DATETIME" gives "DATE", "decimal(10,2)" gives
        // "NUMBER(10,2)", and unmatched types like "CHAR(10)" come out as "char(10)".
        return StringUtils.replaceEach(paramRight.toLowerCase(), new String[]{"binary", "datetime", "time",  "decimal", "signed"},
                new String[]{"RAW", "DATE", "DATE", "NUMBER", "INT"});
    }
}
