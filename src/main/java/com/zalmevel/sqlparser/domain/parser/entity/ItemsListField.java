package com.zalmevel.sqlparser.domain.parser.entity;

/**
 * <p>ItemsListField</p>
 * <p>抽象类型:更新语句中用到的字段</p>
 * <p>具体类型:ExpressionList 表达式列表(表中排除主键的字段的具体内容)、SubSelect 子查询(SELECT 语句相关)</p>
 */
public interface ItemsListField extends Dml {
}
