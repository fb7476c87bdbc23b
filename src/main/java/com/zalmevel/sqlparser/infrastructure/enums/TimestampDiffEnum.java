/*
 * Maps each TIMESTAMPDIFF unit to an arithmetic suffix that turns a difference in days into that
 * unit, and resolves unit names ignoring case.
 */
package com.zalmevel.sqlparser.infrastructure.enums;

import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * TIMESTAMPDIFF 单位
 * <p>value: 拼接在以天为单位的时间差后的文本，换算成该单位(月、季度、年按30、90、365天近似)</p>
 */
public enum TimestampDiffEnum {

    /**
     * Example: a 2-day difference with HOUR becomes 2*24, which is 48; with MONTH, 60 days become
     * 60/30, which is 2.
     */
    MICROSECOND("*86400000000"),
    SECOND("*86400"),
    MINUTE("*1440"),
    HOUR("*24"),
    DAY(""),
    WEEK("/7"),
    MONTH("/30"),
    QUARTER("/90"),
    YEAR("/365");

    private final String value;

    TimestampDiffEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据单位名(忽略大小写)获取TIMESTAMPDIFF单位
     * @param unit 单位名
     * @return TIMESTAMPDIFF单位，未知单位抛出FUNC_PARAM_ERROR
     */
    public static TimestampDiffEnum getEnum(String unit) {
        // Unknown or null units throw FUNC_PARAM_ERROR naming TIMESTAMPDIFF and the unit.
        return Arrays.stream(values()).filter(type -> StringUtils.equalsIgnoreCase(type.name(), unit))
                .findFirst().orElseThrow(() -> new SqlParserRuntimeException(SqlParserExceptionEnum.FUNC_PARAM_ERROR, "TIMESTAMPDIFF", unit));
    }
}
