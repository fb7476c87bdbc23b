/*
 * Parses SQL text with JSqlParser, changes the tree and prints it back to text. removeSchemaName
 * runs DsTableNamesFinder over any statement type to strip qualifiers. getSelectWithOrder accepts
 * only a Select without WITH items; it detaches the ORDER BY into OrderItem objects and returns
 * the SQL without it. Both methods wrap parsing between SpecialCharReplace.encode and decode, and
 * both turn blank input or a parse failure into a SqlParserRuntimeException.
 */
package com.zalmevel.sqlparser.domain.visitor.service.impl;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.SelectWithOrder;
import com.zalmevel.sqlparser.domain.visitor.entity.DsTableNamesFinder;
import com.zalmevel.sqlparser.domain.visitor.service.VisitorService;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.util.SpecialCharReplace;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.WithItem;

import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class VisitorServiceImpl implements VisitorService {

    @Override
    public String removeSchemaName(String sql) {
        // Blank input, meaning null, empty or whitespace only, fails before any parsing.
        if (StringUtils.isBlank(sql)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.SQL_IS_BLANK);
        }
        // Input is encoded before parsing, and the matching decode runs on the reprinted SQL at
        // the end.
        sql = SpecialCharReplace.encode(sql);
        CCJSqlParserManager parserManager = new CCJSqlParserManager();
        Statement statement;
        try {
            // A new parser manager is made for each call; the checked JSQLParserException is
            // logged and rethrown as an unchecked STATEMENT_BUILD_ERROR.
            statement = parserManager.parse(new StringReader(sql));
        } catch (JSQLParserException e) {
            log.error("[SQLParser] statement build error", e);
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.STATEMENT_BUILD_ERROR);
        }
        DsTableNamesFinder dsTableNamesFinder = new DsTableNamesFinder();
        // The visitor edits Table nodes in place, so the toString below reflects the stripped
        // qualifiers.
        statement.accept(dsTableNamesFinder);
        sql = statement.toString();
        return SpecialCharReplace.decode(sql);
    }

    @Override
    public SelectWithOrder getSelectWithOrder(String sql) {
        if (StringUtils.isBlank(sql)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.SQL_IS_BLANK);
        }
        sql = SpecialCharReplace.encode(sql);
        CCJSqlParserManager parserManager = new CCJSqlParserManager();
        Statement statement;
        try {
            statement = parserManager.parse(new StringReader(sql));
        } catch (JSQLParserException e) {
            log.error("[SQLParser] statement build error", e);
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.STATEMENT_BUILD_ERROR);
        }

        // Only queries are accepted; INSERT, UPDATE and other statements are rejected with
        // UNSUPPORTED_SQL_TYPE.
        if (!(statement instanceof Select)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_SQL_TYPE);
        }

        Select select = (Select) statement;
        // A leading WITH clause is rejected outright, so the WithItem branch of extractOrderBy is
        // reached only when a WithItem appears as a select body.
        if (CollectionUtils.isNotEmpty(select.getWithItemsList())) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_WITH_ITEM_IN_SELECT);
        }

        SelectBody selectBody = select.getSelectBody();
        // This must run before select.toString(), because extraction removes the ORDER BY from the
        // tree; for example, select a from t order by a desc prints as select a from t, with one
        // item whose column is a and asc is false.
        List<OrderItem> orderItems = extractOrderBy(selectBody);
        // 将解析后的sql的特殊字符替换回去
        SelectWithOrder selectWithOrder = new SelectWithOrder();
        selectWithOrder.setSqlWithOutOrder(SpecialCharReplace.decode(select.toString()));
        selectWithOrder.setOrderItems(orderItems);
        return selectWithOrder;
    }

    /**
     * 提取排序字段，并从selectBody中移除order by
     *
     * @param selectBody selectBody
     * @return java.util.List<com.baomidou.mybatisplus.core.metadata.OrderItem>
     */
    private List<OrderItem> extractOrderBy(SelectBody selectBody) {
        // Returns null rather than an empty list when no ORDER BY is found, so callers can get
        // null orderItems on the result.
        if (selectBody instanceof PlainSelect) {
            // Items are mapped first, then this PlainSelect's order list is set to null, which
            // makes the later toString print without ORDER BY.
            List<OrderByElement> orderByElements = ((PlainSelect) selectBody).getOrderByElements();
            if (CollectionUtils.isEmpty(orderByElements)) {
                return null;
            }
            // Each element keeps its expression text as the column, so order by t.a + 1 gives
            // column t.a + 1; isAsc is false for an explicit DESC.
            List<OrderItem> orderItems = orderByElements.stream().map(o -> {
                OrderItem orderItem = new OrderItem();
                orderItem.setColumn(o.getExpression().toString());
                orderItem.setAsc(o.isAsc());
                return orderItem;
            }).collect(Collectors.toList());
            ((PlainSelect) selectBody).setOrderByElements(null);
            return orderItems;
        } else if (selectBody instanceof WithItem) {
            WithItem withItem = (WithItem) selectBody;
            // Descends into the WithItem's subquery; a WithItem with no subquery falls through to
            // null.
            SubSelect subSelect = withItem.getSubSelect();
            if (subSelect != null) {
                return extractOrderBy(subSelect.getSelectBody());
            }
        } else if (selectBody instanceof SetOperationList) {
            SetOperationList operationList = (SetOperationList) selectBody;
            // For UNION and other set operations, only the last branch is passed to the recursion;
            // a null or empty branch list yields null.
            if (operationList.getSelects() != null && operationList.getSelects().size() > 0) {
                List<SelectBody> plainSelects = operationList.getSelects();
                return extractOrderBy(plainSelects.get(plainSelects.size() - 1));
            }
        }
        // Any other body type yields null and leaves the tree unchanged.
        return null;
    }
}
