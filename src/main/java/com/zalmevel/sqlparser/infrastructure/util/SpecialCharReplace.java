/*
 * Swaps the characters {, }, [, ] and ? for fixed placeholder words before SQL is parsed, and
 * swaps them back afterwards. A helper also turns double quotes into single quotes.
 */
package com.zalmevel.sqlparser.infrastructure.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 特殊字符转换处理工具类
 * 在分析SQL之前，将特殊字符转换为可用的替代字符，然后再替换回来，
 * 这里定义了五个 {、}、[、]、? 等比较特殊的字符
 *
 */
public class SpecialCharReplace {
    private static final Map<String, String> SPECIAL_CHAR_MAP = new HashMap<>();

    static {
        // Each placeholder must not occur in real SQL, because decode turns any occurrence of it
        // back into the character.
        SPECIAL_CHAR_MAP.put("{", "jj_lcb");
        SPECIAL_CHAR_MAP.put("}", "jj_rcb");
        SPECIAL_CHAR_MAP.put("[", "jj_lsb");
        SPECIAL_CHAR_MAP.put("]", "jj_rsb");
        SPECIAL_CHAR_MAP.put("?", "jj_qm");
    }

    public static String encode(String sql) {
        for (String key : SPECIAL_CHAR_MAP.keySet()) {
            if (StringUtils.containsIgnoreCase(sql, key)) {
                sql = StringUtils.replaceIgnoreCase(sql, key, SPECIAL_CHAR_MAP.get(key));
            }
        }
        return sql;
    }

    public static String decode(String sql) {
        for (String key : SPECIAL_CHAR_MAP.keySet()) {
            if (StringUtils.contains(sql, SPECIAL_CHAR_MAP.get(key))) {
                sql = StringUtils.replace(sql, SPECIAL_CHAR_MAP.get(key), key);
            }
        }
        return sql;
    }

    /**
     * 把目标SQL中的双引号 \" 转换成单引号 \'
     *
     * @param targetSql
     * @return
     */
    public static String quotationMarksTransform(String targetSql) {
        // Every double quote is replaced, including those inside string literals.
        return StringUtils.replace(targetSql, "\"", "\'");
    }
}
