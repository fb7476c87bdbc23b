/*
 * Models a SELECT that is filled in by fluent calls and rendered by toSql. toSql builds the select
 * items, from and joins, where, group by and having, then order by and paging. The protected
 * get*Str, buildSql, buildSelectWithGroupBy and buildOrderByAndPaging methods are hooks that
 * database-specific subclasses override. Paging depends on the thread-local database type: Oracle,
 * DM and ST wrap the query in rownum subqueries, and all others get limit/offset.
 * getOrderSelectStr lists order-by columns missing from the select list, for subclasses that order
 * an outer query.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.FromField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.join.JoinField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.orderby.OrderByField;
import com.zalmevel.sqlparser.infrastructure.constant.KeyWordConstant;
import com.zalmevel.sqlparser.infrastructure.constant.SymbolConstant;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.util.SpecialCharReplace;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.statement.select.Fetch;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.Top;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>BaseSelect</p>
 * <p>select 语句，按 select … from … where … group by … having … 拼接，order by 和分页交给 buildOrderByAndPaging，
 * 各数据库的 select 重写其中的钩子方法</p>
 */
public class BaseSelect implements Dml {

    /**
     * select 项
     */
    protected List<QueryField> selectItems = new ArrayList<>();

    /**
     * from
     */
    protected FromField fromField;

    /**
     * join
     */
    protected List<JoinField> joinFields;

    /**
     * where
     */
    protected QueryField sqlWhere;

    /**
     * group by
     */
    protected List<QueryField> groupByList = new ArrayList<>();

    /**
     * having
     */
    protected QueryField sqlHaving;

    /**
     * order by
     */
    protected List<OrderByField> orderByList = new ArrayList<>();

    /**
     * Holds the row count and an optional offset; offset() may merge a separate offset into it.
     */
    protected Limit limit;

    protected Top top;

    protected Offset offset;

    protected Fetch fetch;

    protected boolean distinct = false;

    /**
     * 作为子查询(或union的一部分)输出
     */
    protected boolean needHandleForSub = false;

    /**
     * Wraps a raw string as a BaseQueryField with no alias.
     */
    public BaseSelect select(String selectItem) {
        this.selectItems.add(new BaseQueryField(selectItem));
        return this;
    }

    public BaseSelect select(QueryField selectItem) {
        this.selectItems.add(selectItem);
        return this;
    }

    public BaseSelect from(FromField fromField) {
        this.fromField = fromField;
        return this;
    }

    public BaseSelect join(List<JoinField> joinFields) {
        this.joinFields = joinFields;
        return this;
    }

    public BaseSelect where(QueryField sqlWhere) {
        this.sqlWhere = sqlWhere;
        return this;
    }

    public BaseSelect groupBy(QueryField groupBy) {
        this.groupByList.add(groupBy);
        return this;
    }

    public BaseSelect having(QueryField sqlHaving) {
        this.sqlHaving = sqlHaving;
        return this;
    }

    public BaseSelect orderBy(OrderByField orderByField) {
        this.orderByList.add(orderByField);
        return this;
    }

    public BaseSelect limit(Limit limit) {
        this.limit = limit;
        return this;
    }

    public BaseSelect top(Top top) {
        this.top = top;
        return this;
    }

    /**
     * This merge depends on call order. It happens only if limit was set first and has no offset.
     * For example, limit 10 then offset 20 leaves this.offset null and later renders "limit 10
     * offset 20" on non-Oracle databases.
     */
    public BaseSelect offset(Offset offset) {
        // MySQL 的 limit n offset m：偏移量并入limit，与 limit m, n 一样处理
        if (null != this.limit && null == this.limit.getOffset()) {
            this.limit.setOffset(new LongValue(offset.getOffset()));
            return this;
        }
        // Otherwise the offset is stored on its own, either because no limit exists yet or because
        // the limit already has an offset.
        this.offset = offset;
        return this;
    }

    public BaseSelect fetch(Fetch fetch) {
        this.fetch = fetch;
        return this;
    }

    public BaseSelect distinct() {
        this.distinct = true;
        return this;
    }

    public BaseSelect needHandleForSub() {
        this.needHandleForSub = true;
        return this;
    }

    /**
     * select项先拼(其中的子查询会清理线程变量)，再拼from(SqlServer转MySQL时from会记下行号列和外层排序)，
     * 然后where、group by、having，最后order by和分页
     */
    @Override
    public String toSql() {
        // The group by string is built first because getQueryStr takes it as a parameter for
        // subclass hooks.
        String groupByStr = this.getGroupByStr();
        String queryStr = this.getQueryStr(groupByStr);
        String fromStr = this.getFromStr();
        String whereStr = this.getWhereStr();
        // All clauses must be appended to this builder before buildOrderByAndPaging, because
        // Oracle paging inserts a prefix at index 0.
        StringBuilder builder = new StringBuilder(KeyWordConstant.SELECT_);
        this.buildSql(builder, queryStr, fromStr, whereStr);
        builder.append(groupByStr);
        if (null != this.sqlHaving) {
            builder.append(KeyWordConstant._HAVING_).append(this.sqlHaving.toSql());
        }
        this.buildOrderByAndPaging(builder, this.getOrderByStr());
        return SpecialCharReplace.decode(builder.toString());
    }

    protected String getQueryStr(String groupByStr) {
        // An empty select list fails with SELECT_ITEM_IS_BLANK instead of producing "select" with
        // no items.
        if (CollectionUtils.isEmpty(this.selectItems)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.SELECT_ITEM_IS_BLANK);
        }
        String queryStr = this.selectItems.stream().map(Dml::toSql).collect(Collectors.joining(SymbolConstant.COMMA));
        if (null != this.top) {
            // Top.toString is placed before the items, for example "TOP 10 a,b".
            queryStr = this.top.toString() + SymbolConstant.SPACE + queryStr;
        }
        return queryStr;
    }

    protected String getFromStr() {
        if (null == this.fromField) {
            // A select without a from contributes NULL_STRING in place of a from clause.
            return SymbolConstant.NULL_STRING;
        }
        String fromStr = KeyWordConstant._FROM_ + this.fromField.toSql();
        if (CollectionUtils.isNotEmpty(this.joinFields)) {
            // The join strings are concatenated with no separator between them.
            fromStr = fromStr + this.joinFields.stream().map(JoinField::toSql).collect(Collectors.joining());
        }
        return fromStr;
    }

    protected String getWhereStr() {
        return null == this.sqlWhere ? SymbolConstant.NULL_STRING : KeyWordConstant._WHERE_ + this.sqlWhere.toSql();
    }

    protected String getGroupByStr() {
        if (CollectionUtils.isEmpty(this.groupByList)) {
            return SymbolConstant.NULL_STRING;
        }
        return KeyWordConstant._GROUP_BY_ + this.groupByList.stream().map(Dml::toSql).collect(Collectors.joining(SymbolConstant.COMMA));
    }

    protected String getOrderByStr() {
        if (CollectionUtils.isEmpty(this.orderByList)) {
            return SymbolConstant.NULL_STRING;
        }
        return KeyWordConstant._ORDER_BY_ + this.orderByList.stream().map(OrderByField::toSql).collect(Collectors.joining(SymbolConstant.COMMA));
    }

    /**
     * 分页时外层按 order by 的列排序(如SqlServer的ROW_NUMBER() OVER (order by …))，
     * 这些列不在select项中时要补进select项
     *
     * @param groupByStr group by子句，有group by时只补group by中的列
     * @return ",列1,列2" 或空串
     */
    protected String getOrderSelectStr(String groupByStr) {
        // Returns NULL_STRING when there is no limit, when the query is distinct, or when there is
        // no order by.
        if (null == this.limit || this.distinct || CollectionUtils.isEmpty(this.orderByList)) {
            return SymbolConstant.NULL_STRING;
        }
        Set<String> selectNames = new HashSet<>();
        for (QueryField selectItem : this.selectItems) {
            String itemStr = selectItem.toSqlNoAlias();
            // An item ending in a star already selects every column, so nothing needs to be added.
            if (StringUtils.endsWith(itemStr, KeyWordConstant.STAR)) {
                return SymbolConstant.NULL_STRING;
            }
            // Each item's bare lower-case column name is collected, and so is its lower-case
            // alias, so that order-by columns can be matched either way.
            selectNames.add(columnName(itemStr));
            if (null != selectItem.getAlias()) {
                selectNames.add(selectItem.getAlias().getName().toLowerCase());
            }
        }
        // For example, _GROUP_BY_ + "a" + COMMA + "b" is stripped to a COMMA b and split into [a,
        // b]. Order-by columns are later matched against these exact strings.
        List<String> groupByItems = Arrays.asList(StringUtils.split(
                StringUtils.removeStart(groupByStr, KeyWordConstant._GROUP_BY_), SymbolConstant.COMMA));
        // Keeps only plain identifiers made of word characters and dots that are not already
        // selected. With a group by, a column must also appear in the group by. Duplicates are
        // dropped. For example, select a ordered by t.b, t.a yields COMMA + "t.b".
        return this.orderByList.stream().map(orderByField -> orderByField.getQueryField().toSql())
                .filter(column -> column.matches("[\\w.]+")
                        && !selectNames.contains(columnName(column))
                        && (StringUtils.isEmpty(groupByStr) || groupByItems.contains(column)))
                .distinct().map(column -> SymbolConstant.COMMA + column).collect(Collectors.joining());
    }

    /**
     * 列名：去掉表名前缀，小写
     */
    private static String columnName(String column) {
        // Prefixing a dot guarantees a match for substringAfterLast: "t.Col" gives "col", and
        // "Col" becomes ".Col", which gives "col".
        return StringUtils.substringAfterLast(SymbolConstant.SPOT + column, SymbolConstant.SPOT).toLowerCase();
    }

    /**
     * 有group by时拼接select项的钩子(SqlServerSelect.getQueryStr使用)，默认原样输出
     *
     * @param queryField select项
     * @param selectGroupByStr group by 的列，逗号分隔
     * @return select项sql
     */
    protected String buildSelectWithGroupBy(QueryField queryField, String selectGroupByStr) {
        // Default hook: ignores the group by columns and renders the item unchanged.
        return queryField.toSql();
    }

    protected void buildSql(StringBuilder builder, String queryStr, String fromStr, String whereStr) {
        if (this.distinct) {
            // DISTINCT_ goes directly after SELECT_ and before the select items.
            builder.append(KeyWordConstant.DISTINCT_);
        }
        builder.append(queryStr).append(fromStr).append(whereStr);
    }

    /**
     * order by 和分页：Oracle、达梦、ST用rownum包装，其余 limit … offset …
     *
     * @param builder sql
     * @param orderByStr order by子句
     */
    protected void buildOrderByAndPaging(StringBuilder builder, String orderByStr) {
        // Order by is appended before paging so the Oracle wrappers enclose the already ordered
        // query.
        builder.append(orderByStr);
        if (null == this.limit) {
            return;
        }
        // A limit without a row count fails with LIMIT_ROWCOUNT_IS_NULL.
        if (null == this.limit.getRowCount()) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
        }
        // On the Oracle path the row count and offset are parsed with Long.parseLong, so a
        // non-numeric value such as a placeholder throws NumberFormatException there.
        String rowCount = this.limit.getRowCount().toString();
        String offsetStr = null == this.limit.getOffset() ? null : this.limit.getOffset().toString();
        DBType dbType = ThreadLocalVal.getDbType();
        if (DBType.ORACLE.equals(dbType) || DBType.DM.equals(dbType) || DBType.ST.equals(dbType)) {
            if (StringUtils.isNotBlank(offsetStr)) {
                // oracle rnum从1开始，所以rownum上限需要加上偏移量
                builder.insert(0, KeyWordConstant.ORACLE_PAGE);
                // For example, limit 10 offset 20 formats ORACLE_LIMIT with 30 and 20 after
                // ORACLE_PAGE is inserted at the front.
                builder.append(String.format(KeyWordConstant.ORACLE_LIMIT,
                        Long.parseLong(rowCount) + Long.parseLong(offsetStr), offsetStr));
            } else {
                // Without an offset, the query is wrapped with SELECT_ALL_FROM and capped by the
                // row count alone.
                builder.insert(0, KeyWordConstant.SELECT_ALL_FROM);
                builder.append(String.format(KeyWordConstant.ORACLE_SINGLE_LIMIT, rowCount));
            }
            return;
        }
        // Other database types get _LIMIT_ n, plus " offset m" only when the limit carries a
        // non-blank offset.
        builder.append(KeyWordConstant._LIMIT_).append(rowCount);
        if (StringUtils.isNotBlank(offsetStr)) {
            builder.append(" offset ").append(offsetStr);
        }
    }
}
