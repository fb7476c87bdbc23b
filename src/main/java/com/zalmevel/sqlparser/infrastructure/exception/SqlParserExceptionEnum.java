/*
 * Defines the parser's error codes, each with an English message template.
 * SqlParserRuntimeException combines the constant name and the filled template into its message.
 */
package com.zalmevel.sqlparser.infrastructure.exception;

/**
 * sql解析异常枚举，message中的 {} 依次由抛出处传入的参数填充
 */
public enum SqlParserExceptionEnum {

    /**
     * Constants without {} take no arguments; any arguments passed anyway do not show up in the
     * message.
     */
    SQL_IS_BLANK("sql is blank"),
    STATEMENT_BUILD_ERROR("sql statement build error, the sql can not be parsed"),
    ANALYSIS_SELECT_ERROR("analysis select error"),
    UNSUPPORTED_SQL_TYPE("unsupported sql type"),
    UNSUPPORTED_DB_TYPE("unsupported database type"),
    UNSUPPORTED_SELECT_BODY("unsupported select body"),
    UNSUPPORTED_WITH_ITEM_IN_SELECT("unsupported with item in select"),
    UNSUPPORTED_WITH_ITEM_IN_UPDATE("unsupported with item in update"),
    UNSUPPORTED_WITH_ITEM_IN_DELETE("unsupported with item in delete"),
    UNSUPPORTED_DELETE_SQL_WITHOUT_FROM("unsupported delete sql without from"),
    UNSUPPORTED_DELETE_SQL_WITH_MORE_THAN_ONE_UNION_TABLE("unsupported delete sql with more than one union table"),
    UNSUPPORTED_DELETE_SQL_WITH_JOIN_AND_LIMIT("unsupported delete sql with join and limit"),
    UNSUPPORTED_UPDATE_SQL_WITH_JOIN_AND_LIMIT("unsupported update sql with join and limit"),
    UPDATE_SET_IS_BLANK("update set is blank"),
    UNSUPPORTED_JOIN_TYPE("unsupported join type"),
    FROM_ITEM_IN_JOIN_IS_NULL("from item in join is null"),
    /**
     * The single {} receives the unsupported item, so this message expects one argument.
     */
    UNSUPPORTED_FROM_ITEM("unsupported from item: {}"),
    UNSUPPORTED_ITEMS_LIST("unsupported items list: {}"),
    UNSUPPORTED_ORDER_BY_NULL("unsupported order by null"),
    GROUP_BY_CANNOT_CONTAINS_SUB_SELECT("group by can not contains sub select: {}"),
    SELECT_ITEM_IS_BLANK("select item is blank"),
    LIMIT_ROWCOUNT_IS_NULL("limit row count is null"),
    OFFSET_WITHOUT_ORDER_BY("offset must be used with order by"),
    FETCH_WITHOUT_OFFSET("fetch must be used with offset"),
    TOP_WITH_OFFSET("top can not be used with offset"),
    UNSUPPORTED_TOP_WITH_PERCENT("unsupported top with percent"),
    TOP_PARAM_IS_NULL("top param is null"),
    UNSUPPORTED_OFFSET_WITHOUT_FETCH("unsupported offset without fetch"),
    UNSUPPORTED_OFFSET_FETCH_PARAM("unsupported jdbc parameter in offset or fetch"),
    /**
     * Two placeholders filled in order: the function name, then the offending value.
     * IntervalTypeEnum and TimestampDiffEnum pass their own name and the unit text.
     */
    FUNC_PARAM_ERROR("function {} param error: {}"),
    /**
     * Three placeholders in the order function name, expected count, actual count, which matches
     * the arguments checkFuncParam passes.
     */
    WRONG_QUANTITY_WITH_FUNC_PARAM("function {} needs {} params, but got {}"),
    PARAM_IS_NOT_NAMED_LIST("param of function {} is not a named list"),
    UNSIGNED_NOT_SUPPORTED("cast to unsigned is not supported"),
    UNSUPPORTED_DATE_TYPE("unsupported date format: {}"),
    /**
     * Takes the function name first, then the interval expression text.
     */
    UNSUPPORTED_INTERVAL_COMPLEX_EXPR("function {} has an unsupported interval expression: {}"),
    INTERVAL_COMPLEX_EXPR_PARAM_IS_NOT_NUMBER("function {} has an interval expression that is not a number: {}"),
    UNSUPPORTED_SQLSERVER_CAST_TYPE("unsupported sqlserver cast type: {}"),
    UNSUPPORTED_SQLSERVER_CONVERT_STYLE("unsupported sqlserver convert style: {}");

    /**
     * Holds the template only; placeholders are filled when the exception is thrown, not stored
     * here.
     */
    private final String message;

    SqlParserExceptionEnum(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
