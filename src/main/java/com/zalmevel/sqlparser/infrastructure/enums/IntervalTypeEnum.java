/*
 * Maps each MySQL INTERVAL unit to the text appended to its amount during conversion. Simple units
 * use one suffix for both parts, while compound units such as DAY_HOUR carry one suffix for the
 * left amount and another for the right.
 */
package com.zalmevel.sqlparser.infrastructure.enums;

import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * MySQL INTERVAL 单位
 * <p>value: Oracle中拼接在数值后的文本，使结果以天为单位(月、季度、年经add_months处理，以月为单位)</p>
 * <p>复合单位：左半部分拼接complexValue，右半部分拼接value</p>
 */
public enum IntervalTypeEnum {

    /**
     * Example: INTERVAL 90 SECOND becomes 90/86400 in days, and WEEK turns 2 into 2*7 days.
     */
    MICROSECOND("/86400000000"),
    SECOND("/86400"),
    MINUTE("/1440"),
    HOUR("/24"),
    DAY(""),
    WEEK("*7"),
    MONTH(""),
    QUARTER("*3"),
    YEAR("*12"),
    SECOND_MICROSECOND("/86400", "/86400000000"),
    MINUTE_MICROSECOND("/1440", "/86400000000"),
    MINUTE_SECOND("/1440", "/86400"),
    HOUR_MICROSECOND("/24", "/86400000000"),
    HOUR_SECOND("/24", "/86400"),
    HOUR_MINUTE("/24", "/1440"),
    DAY_MICROSECOND("", "/86400000000"),
    DAY_SECOND("", "/86400"),
    DAY_MINUTE("", "/1440"),
    DAY_HOUR("", "/24"),
    /**
     * Example for a compound unit: INTERVAL '1-6' YEAR_MONTH gives 1*12 for the left part and 6
     * with no suffix for the right, both counted in months.
     */
    YEAR_MONTH("*12", "");

    private final String complexValue;

    private final String value;

    private final boolean complex;

    /**
     * Single-unit constructor: copies the suffix into both fields, so getComplexValue and getValue
     * agree and complex is false.
     */
    IntervalTypeEnum(String value) {
        this.complexValue = value;
        this.value = value;
        this.complex = false;
    }

    /**
     * Compound constructor: the first suffix applies to the left amount and the second to the
     * right.
     */
    IntervalTypeEnum(String complexValue, String value) {
        this.complexValue = complexValue;
        this.value = value;
        this.complex = true;
    }

    public boolean isComplex() {
        return complex;
    }

    public String getValue() {
        return value;
    }

    public String getComplexValue() {
        return complexValue;
    }

    /**
     * 根据单位名(忽略大小写)获取INTERVAL单位
     * @param unit 单位名
     * @return INTERVAL单位，未知单位抛出FUNC_PARAM_ERROR
     */
    public static IntervalTypeEnum getEnum(String unit) {
        // Matches the name ignoring case. An unknown or null unit throws FUNC_PARAM_ERROR, with
        // "INTERVAL" and the unit filled into the message.
        return Arrays.stream(values()).filter(type -> StringUtils.equalsIgnoreCase(type.name(), unit))
                .findFirst().orElseThrow(() -> new SqlParserRuntimeException(SqlParserExceptionEnum.FUNC_PARAM_ERROR, "INTERVAL", unit));
    }
}
