/*
 * When a select item parses as a bare column whose text is USER or CURRENT_USER, in any case, it
 * is rewritten to the call form user() or current_user(). Every other expression keeps its printed
 * text. The result is wrapped with its alias in a BaseQueryField, replacing the base parser's
 * handling of this step.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl.parser;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
import com.zalmevel.sqlparser.domain.parser.service.impl.BaseParserImpl;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;

import org.apache.commons.lang3.StringUtils;

public class MysqlParser extends BaseParserImpl {

    /**
     * 特殊字段处理
     *
     * @param alias alias
     * @param expression expression
     * @return com.zalmevel.sqlparser.domain.parser.entity.QueryField
     */
    @Override
    protected QueryField baseExpressionHanding(Alias alias, Expression expression) {
        String expressionStr = expression.toString();
        // JSqlParser reads a bare USER or CURRENT_USER with no parentheses as a Column, so only
        // that type is checked; for example, select user as u yields the text user() with alias u.
        if (expression instanceof Column) {
            if (StringUtils.equalsIgnoreCase(FunctionType.USER.name(), expressionStr)) {
                expressionStr = "user()";
            } else if (StringUtils.equalsIgnoreCase(FunctionType.CURRENT_USER.name(), expressionStr)) {
                expressionStr = "current_user()";
            }
        }

        return new BaseQueryField(expressionStr, alias);
    }
}
