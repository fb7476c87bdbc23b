/*
 * Parses a single SQL statement with JSqlParser and rebuilds SELECT, DELETE, UPDATE, INSERT and
 * CREATE VIEW trees as the project's own field objects, which are then turned back into SQL
 * through their toSql methods. parseSql is the entry point: it checks and encodes the text, parses
 * it and dispatches on the statement type. Each analysis method walks its clauses, handing
 * from-items to getFromField, joins to joinHanding and expressions to the three-argument
 * getQueryField, which recurses through the specialised handlers. Most statement builders come
 * from DbInstanceFactory, so the concrete classes it returns decide how the SQL is rendered. The
 * only mutable object shared through a recursion is the SelectItemField passed down getQueryField,
 * which records whether a select item contains an aggregate or a subquery.
 */
package com.zalmevel.sqlparser.domain.parser.service.impl;

import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.sqlparser.domain.parser.entity.ItemsListField;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.dml.createview.BaseCreateView;
import com.zalmevel.sqlparser.domain.parser.entity.dml.delete.BaseDelete;
import com.zalmevel.sqlparser.domain.parser.entity.dml.insert.BaseInsert;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.UnionSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.update.BaseUpdate;
import com.zalmevel.sqlparser.domain.parser.entity.dml.update.UpdateSetField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.AnalyticQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BaseQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.BinaryQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.CaseQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.DistinctAndAllQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.FunctionQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.IfNullQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.IntervalQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.NamedListQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.ParenthesisQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.PartitionByField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.SelectItemField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.SignedQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.SubSelectField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.field.WhenQueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.FromField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.ParenthesisFromField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.SubJoinField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.TableField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.ValuesListField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.join.JoinField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.list.MultiQueryFieldList;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.list.QueryFieldList;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.orderby.OrderByField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.where.BetweenField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.where.ExistsField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.where.InField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.where.IsNullField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.where.LikeQueryField;
import com.zalmevel.sqlparser.domain.parser.service.IParser;
import com.zalmevel.sqlparser.infrastructure.enums.DBType;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.enums.IntervalTypeEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.factory.DbInstanceFactory;
import com.zalmevel.sqlparser.infrastructure.util.SpecialCharReplace;
import com.zalmevel.sqlparser.infrastructure.util.ThreadLocalVal;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.MySQLGroupConcat;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Fetch;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesisFromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperation;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.ValuesList;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class BaseParserImpl implements IParser {

    /**
     * sql解析，返回解析后的sql
     * @param sql
     * @return
     */
    @Override
    public String parseSql(String sql) {
        // Blank input, meaning null, empty or whitespace only, is rejected before any parsing, so
        // the parser never receives an empty reader.
        if (StringUtils.isBlank(sql)) {
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.SQL_IS_BLANK);
        }
        // Encoding happens before parsing, and the reassigned value is the one used from here on.
        // Any fallback below therefore returns the encoded text, not the caller's raw string.
        sql = SpecialCharReplace.encode(sql);
        //创建jsqlparser对象
        CCJSqlParserManager parserManager = new CCJSqlParserManager();
        //通过该对象解析传入的sql，获得表达式对象 Statement
        Statement statement;
        try {
            // A fresh CCJSqlParserManager is created per call and parses exactly one statement. A
            // syntax failure is logged with its cause and rethrown as STATEMENT_BUILD_ERROR, so
            // callers only ever see SqlParserRuntimeException.
            statement = parserManager.parse(new StringReader(sql));
        } catch (JSQLParserException e) {
            log.error("[SQLParser] statement build error", e);
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.STATEMENT_BUILD_ERROR);
        }
        // A SELECT that starts with a WITH clause is refused here, because only the select body is
        // passed on and the WITH items would otherwise be lost.
        if (statement instanceof Select) {
            Select select = (Select) statement;
            if (CollectionUtils.isNotEmpty(select.getWithItemsList())) {
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_WITH_ITEM_IN_SELECT);
            }
            SelectBody selectBody = select.getSelectBody();
            // When the analysis returns null, the Optional chain keeps the current text unchanged
            // instead of failing; otherwise the rebuilt model's toSql output replaces it. Each
            // branch below repeats this pattern for its own statement type.
            sql = Optional.ofNullable(analysisSelect(selectBody)).map(BaseSelect::toSql).orElse(sql);
        } else if (statement instanceof Delete) {
            Delete delete = (Delete) statement;
            sql = Optional.ofNullable(analysisDelete(delete)).map(BaseDelete::toSql).orElse(sql);
        } else if (statement instanceof Update) {
            Update update = (Update) statement;
            sql = Optional.ofNullable(analysisUpdate(update)).map(BaseUpdate::toSql).orElse(sql);
        } else if (statement instanceof Insert) {
            Insert insert = (Insert) statement;
            sql = Optional.ofNullable(analysisInsert(insert)).map(BaseInsert::toSql).orElse(sql);
        } else if(statement instanceof CreateView){
            CreateView createView = (CreateView) statement;
            sql = Optional.ofNullable(analysisCreateView(createView)).map(BaseCreateView::toSql).orElse(sql);
        }else {
            // Any other statement kind, such as DDL other than CREATE VIEW, is logged and
            // rejected, so every successful return went through one of the five analysers above.
            log.info("[SQLParser] unsupported sql type");
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_SQL_TYPE);
        }
        // Every backtick in the final text is removed, whether it came from the rebuilt SQL or
        // from the fallback text.
        sql = StringUtils.replace(sql, "`", "");
        return sql;
    }

    /**
     * Returns true when neither a target nor a source database type is set in ThreadLocalVal. When
     * only the target is missing, the current database id from DatabaseUtil stands in for it, and
     * a match with the source type's value gives true. When both are set, the result is whether
     * they are equal; a target with no source gives false.
     */
    private boolean whetherSameDbType(){
        if(ThreadLocalVal.getDbType() == null && ThreadLocalVal.getFromDbType() == null){
            return true;
        }
        if(ThreadLocalVal.getDbType() == null){
            //如果未设置要转的目标数据库类型，则默认是当前使用的数据库类型
            String databaseId = DatabaseUtil.getDatabaseId();
            if(StringUtils.equals(databaseId, ThreadLocalVal.getFromDbType().getValue())){
                return true;
            }
        }
        return ThreadLocalVal.getDbType().equals(ThreadLocalVal.getFromDbType());
    }

    /**
     * 解析select
     * @param selectBody
     * @return
     */
    @Override
    public BaseSelect analysisSelect(SelectBody selectBody) {
       // Dispatches on the body type: a SetOperationList (UNION, INTERSECT and similar) goes to
       // analysisUnionSelect, a PlainSelect to analysisPlainSelect. Both can recurse back into
       // this method for subqueries, so the same error wrapping applies at every nesting level.
       try {
           if(selectBody instanceof SetOperationList){
               return analysisUnionSelect((SetOperationList)selectBody);
           }else if(selectBody instanceof PlainSelect){
               return analysisPlainSelect((PlainSelect)selectBody);
           }
       } catch (SqlParserRuntimeException se){
           // A SqlParserRuntimeException raised deeper in the recursion is rethrown unchanged so
           // its specific code survives; only other exceptions are turned into
           // ANALYSIS_SELECT_ERROR.
           log.error("[SQLParser] analysis select RuntimeException", se);
           throw se;
       } catch (Exception e){
           log.error("[SQLParser] analysis select error", e);
           throw new SqlParserRuntimeException(SqlParserExceptionEnum.ANALYSIS_SELECT_ERROR);
       }
        // This throw sits outside the try block, so an unknown body type, for example a bare
        // VALUES body, reaches the caller as UNSUPPORTED_SELECT_BODY rather than being wrapped as
        // an analysis error.
        throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_SELECT_BODY);
    }

    /**
     * 解析delete
     *
     * @param delete
     * @return
     */
    @Override
    public BaseDelete analysisDelete(Delete delete) {
        // DELETE is accepted only without a WITH clause and only with a FROM keyword; both checks
        // run before a builder is created, so a rejected statement costs no factory call.
        if(CollectionUtils.isNotEmpty(delete.getWithItemsList())){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_WITH_ITEM_IN_DELETE);
        }
        if(!delete.isHasFrom()){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DELETE_SQL_WITHOUT_FROM);
        }
        BaseDelete baseDelete = DbInstanceFactory.createDelete();
        Table table = delete.getTable();
        // The target is always a Table here, so getFromField takes its Table branch and the cast
        // to TableField holds; any alias on the table is kept.
        TableField tableField = (TableField) getFromField(table);
        baseDelete.setTableField(tableField);
        List<Table> tables = delete.getTables();
        if(CollectionUtils.isNotEmpty(tables)){
            // The optional list of tables named between DELETE and FROM may hold at most one
            // entry; two or more raise an error rather than being truncated.
            if(tables.size() > 1){
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_DELETE_SQL_WITH_MORE_THAN_ONE_UNION_TABLE);
            }
            List<TableField> tableFields = tables.stream().map(t -> (TableField)getFromField(t))
                    .collect(Collectors.toList());
            baseDelete.setTableFields(tableFields);
        }
        List<Table> usingList = delete.getUsingList();
        // USING tables, joins, WHERE and ORDER BY are each converted only when present, and each
        // setter is skipped otherwise, leaving the builder's own default for that clause.
        if(CollectionUtils.isNotEmpty(usingList)){
            List<TableField> usingTableFields = usingList.stream().map(u -> (TableField)getFromField(u))
                    .collect(Collectors.toList());
            baseDelete.setUsingTableFields(usingTableFields);
        }
        List<Join> joins = delete.getJoins();
        if(CollectionUtils.isNotEmpty(joins)){
            List<JoinField> joinFields = joins.stream().map(this::joinHanding)
                    .collect(Collectors.toList());
            baseDelete.setJoinFields(joinFields);
        }
        Expression where = delete.getWhere();
        if(null != where){
            baseDelete.setSqlWhere(getQueryField(where));
        }
        List<OrderByElement> orderByElements = delete.getOrderByElements();
        if(CollectionUtils.isNotEmpty(orderByElements)){
            List<OrderByField> orderByList = orderByElements.stream().map(this::orderByHanding)
                    .collect(Collectors.toList());
            baseDelete.setOrderByList(orderByList);
        }
        Limit limit = delete.getLimit();
        if(null != limit){
            // LIMIT is not converted: the JSqlParser Limit object is handed to the builder as it
            // is.
            baseDelete.setLimit(limit);
        }
        return baseDelete;
    }

    /**
     * 解析update
     *
     * @param update
     * @return
     */
    @Override
    public BaseUpdate analysisUpdate(Update update) {
        // UPDATE follows the same order as DELETE: reject WITH, convert the target table, then the
        // SET list, which must be non-empty, then the optional FROM, joins, WHERE, ORDER BY and
        // LIMIT.
        if(CollectionUtils.isNotEmpty(update.getWithItemsList())){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_WITH_ITEM_IN_UPDATE);
        }
        BaseUpdate baseUpdate = DbInstanceFactory.createUpdate();
        Table table = update.getTable();
        TableField tableField = (TableField) getFromField(table);
        baseUpdate.setTableField(tableField);
        ArrayList<UpdateSet> updateSets = update.getUpdateSets();
        if(CollectionUtils.isEmpty(updateSets)){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UPDATE_SET_IS_BLANK);
        }
        // Each UpdateSet keeps its columns and values as two lists converted in their original
        // order, so position i of one pairs with position i of the other; the bracket flags keep
        // the tuple form, for example (a, b) = (1, 2) versus a = 1.
        List<UpdateSetField> updateSetFields = updateSets.stream().map(updateSet -> {
            UpdateSetField updateSetField = new UpdateSetField();
            updateSetField.setUsingBracketsForColumns(updateSet.isUsingBracketsForColumns());
            updateSetField.setUsingBracketsForValues(updateSet.isUsingBracketsForValues());
            ArrayList<Column> columns = updateSet.getColumns();
            ArrayList<Expression> expressions = updateSet.getExpressions();
            updateSetField.setColumns(columns.stream().map(this::getQueryField).collect(Collectors.toList()));
            updateSetField.setValues(expressions.stream().map(this::getQueryField).collect(Collectors.toList()));
            return updateSetField;
        }).collect(Collectors.toList());
        baseUpdate.setUpdateSetFields(updateSetFields);
        FromItem fromItem = update.getFromItem();
        if(null != fromItem){
            // The UPDATE ... FROM source may be any from-item, so it goes through the general
            // getFromField dispatch rather than a TableField cast.
            baseUpdate.setFromField(getFromField(fromItem));
        }
        List<Join> joins = update.getJoins();
        if(CollectionUtils.isNotEmpty(joins)){
            List<JoinField> joinFields = joins.stream().map(this::joinHanding)
                    .collect(Collectors.toList());
            baseUpdate.setJoinFields(joinFields);
        }

        //内部关联sql
        List<Join> startJoins = update.getStartJoins();
        // Start joins are the joins written after the target table and before SET; they are stored
        // separately from the joins after FROM so the builder can place each group in its own
        // position.
        if(CollectionUtils.isNotEmpty(startJoins)){
            List<JoinField> startJoinFields = startJoins.stream().map(this::joinHanding)
                    .collect(Collectors.toList());
            baseUpdate.setStartJoinFields(startJoinFields);
        }

        Expression where = update.getWhere();
        if(null != where){
            baseUpdate.setSqlWhere(getQueryField(where));
        }
        List<OrderByElement> orderByElements = update.getOrderByElements();
        if(CollectionUtils.isNotEmpty(orderByElements)){
            List<OrderByField> orderByList = orderByElements.stream().map(this::orderByHanding)
                    .collect(Collectors.toList());
            baseUpdate.setOrderByList(orderByList);
        }
        Limit limit = update.getLimit();
        if(null != limit){
            baseUpdate.setLimit(limit);
        }
        return baseUpdate;
    }

    /**
     * 解析insert
     *
     * @param insert
     * @return
     */
    @Override
    public BaseInsert analysisInsert(Insert insert) {
        // INSERT skips getFromField and fills a TableField directly, so no alias is set on the
        // insert target.
        BaseInsert ins = DbInstanceFactory.createInsert();
        Table table = insert.getTable();
        TableField tableField = new TableField();
        tableField.setDatabase(table.getDatabase());
        tableField.setSchemaName(table.getSchemaName());
        tableField.setTableName(table.getName());
        tableField.setFullyQualifiedName(table.getFullyQualifiedName());
        ins.tableFiled(tableField);
        List<Column> columns = insert.getColumns();
        ItemsList itemsList = insert.getItemsList();
        //兼容 INSERT INTO film SET FILM_ID = 1, TITLE = 'TEST_FILM_30', DESCRIPTION = 'TEST_FILM_30'
        if(null == itemsList){
            List<Column> setColumns = insert.getSetColumns();
            List<Expression> expressions = insert.getSetExpressionList();
            // The SET form is used only when no item list exists and both the SET columns and SET
            // values are non-empty; it is then recast as a column list plus an ExpressionList so
            // it renders like INSERT ... VALUES.
            if(CollectionUtils.isNotEmpty(setColumns) && CollectionUtils.isNotEmpty(expressions)){
                columns = setColumns;
                itemsList = new ExpressionList(expressions);
            }
        }
        if(CollectionUtils.isNotEmpty(columns)){
            // Only bare column names are kept; any table or schema prefix on an insert column is
            // dropped.
            ins.columns(columns.stream().map(Column::getColumnName)
                    .collect(Collectors.toList()));
        }
        if(null != itemsList){
            // The item list can be a VALUES list, a multi-row VALUES list or a subquery, and
            // getItemsListField converts each shape.
            ItemsListField itemsListField = getItemsListField(itemsList);
            ins.itemsListField(itemsListField);
        }
        Select select = insert.getSelect();
        // INSERT ... SELECT is analysed through analysisSelect, so the inner query gets the same
        // recursion and error wrapping as a top-level SELECT.
        if(null != select && null != select.getSelectBody()){
            BaseSelect baseSelect = analysisSelect(select.getSelectBody());
            ins.select(baseSelect);
        }
        return ins;
    }

    /**
     * 解析CreateView
     * @param createView
     * @return
     */
    @Override
    public BaseCreateView analysisCreateView(CreateView createView) {
        // Unlike the other statement types, the view builder is created with new rather than
        // through DbInstanceFactory. The view name is copied into a TableField field by field, as
        // for INSERT, with no alias.
        BaseCreateView baseCreateView = new BaseCreateView();
        baseCreateView.orReplace(createView.isOrReplace());
        Table table = createView.getView();
        TableField tableField = new TableField();
        tableField.setDatabase(table.getDatabase());
        tableField.setSchemaName(table.getSchemaName());
        tableField.setTableName(table.getName());
        tableField.setFullyQualifiedName(table.getFullyQualifiedName());
        baseCreateView.tableFiled(tableField);
        List<String> columns = createView.getColumnNames();
        // The optional column list after the view name is passed on as plain strings and is not
        // parsed further.
        baseCreateView.columns(columns);
        Select select = createView.getSelect();
        if(null != select && null != select.getSelectBody()){
            BaseSelect baseSelect = analysisSelect(select.getSelectBody());
            baseCreateView.select(baseSelect);
        }
        return baseCreateView;
    }

    /**
     * 解析UnionSelect
     *
     * @param setOperationList
     * @return
     */
    @Override
    public UnionSelect analysisUnionSelect(SetOperationList setOperationList) {
        // Every part of the set operation is read first; JSqlParser keeps the operators and
        // bracket flags as parallel lists alongside the selects, so those two lists are passed
        // through unchanged to keep their positions aligned.
        List<SelectBody> list = setOperationList.getSelects();
        List<Boolean> brackets = setOperationList.getBrackets();
        List<SetOperation> unionOps = setOperationList.getOperations();
        List<OrderByElement> orderByElements = setOperationList.getOrderByElements();
        Limit limit = setOperationList.getLimit();
        Offset offset = setOperationList.getOffset();
        Fetch fetch = setOperationList.getFetch();
        UnionSelect unionSelect = new UnionSelect();
        unionSelect.setSelects(
                list.stream().map(this::analysisSelect).collect(Collectors.toList()));
        unionSelect.setUnionBrackets(brackets);
        unionSelect.setUnionOps(unionOps);
        // ORDER BY on the whole union follows the same rule as orderByHanding: ORDER BY NULL is
        // refused, and each element keeps its direction and whether ASC or DESC was written
        // explicitly.
        if(CollectionUtils.isNotEmpty(orderByElements)){
            for(OrderByElement element : orderByElements){
                Expression expression = element.getExpression();
                if(expression instanceof NullValue){
                    throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_ORDER_BY_NULL);
                }
                QueryField queryField = getQueryField(expression);
                OrderByField orderByField = new OrderByField(queryField, element.isAsc(),
                        element.isAscDescPresent());
                unionSelect.orderBy(orderByField);
            }
        }
        if(null != limit){
            // LIMIT, OFFSET and FETCH apply to the combined result and are passed on as JSqlParser
            // objects without conversion.
            unionSelect.limit(limit);
        }
        if(null != offset){
            unionSelect.offset(offset);
        }
        if(null != fetch){
            unionSelect.fetch(fetch);
        }
        return unionSelect;
    }

    /**
     * 解析PlainSelect
     * @param plainSelect
     * @return
     */
    @Override
    public BaseSelect analysisPlainSelect(PlainSelect plainSelect) {
        // Each helper fills one part of the same builder from the matching part of the
        // PlainSelect, and each returns early when its clause is absent, so any subset of clauses
        // works.
        BaseSelect select = DbInstanceFactory.createSelect();
        //select
        selectItems(plainSelect, select);

        //from
        fromItems(plainSelect, select);

        //where
        whereItems(plainSelect, select);

        //orderBy
        orderByItems(plainSelect, select);

        //groupBy
        groupByItems(plainSelect, select);

        //having
        havingItems(plainSelect, select);

        //top、limit、offset、fetch
        pagingItems(plainSelect, select);
        // Only the presence of DISTINCT is read; any ON list or other detail of the Distinct
        // object is not carried over.
        if(plainSelect.getDistinct() != null){
            select.distinct();
        }
        return select;
    }

    /**
     * @param plain
     * @param select
     */
    @Override
    public void fromItems(PlainSelect plain, BaseSelect select) {
        // Joins are read only when a FROM item exists, so a select without FROM never sets joins
        // on the builder.
        FromItem fromItem = plain.getFromItem();
        if(null == fromItem){
            return;
        }
        select.from(getFromField(fromItem));
        List<Join> joins = plain.getJoins();
        if(CollectionUtils.isEmpty(joins)){
            return;
        }
        select.join(joins.stream().map(this::joinHanding).collect(Collectors.toList()));
    }

    /**
     * join解析
     * @param join
     * @return
     */
    private JoinField joinHanding(Join join) {
        // Only plain, cross, inner, outer, left and right joins are supported; APPLY, FULL,
        // NATURAL, SEMI and STRAIGHT joins raise UNSUPPORTED_JOIN_TYPE before the right side is
        // examined.
        if(join.isApply() || join.isFull() || join.isNatural() || join.isSemi() || join.isStraight()){
            log.info("[SQLParser] unsupported join type");
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_JOIN_TYPE);
        }
        FromItem rightItem = join.getRightItem();
        if(null == rightItem){
            log.info("[SQLParser] from item in join is null");
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.FROM_ITEM_IN_JOIN_IS_NULL);
        }
        FromField fromField = getFromField(rightItem);
        JoinField joinField = new JoinField();
        joinField.setFromField(fromField);
        // Each join flag is copied one to one, so, for example, LEFT OUTER JOIN ends up with both
        // left and outer set.
        joinField.setSimple(join.isSimple());
        joinField.setCross(join.isCross());
        joinField.setInner(join.isInner());
        joinField.setOuter(join.isOuter());
        joinField.setLeft(join.isLeft());
        joinField.setRight(join.isRight());
        // An ON condition takes precedence over USING; only the first ON expression is read, and
        // USING columns are stored as JSqlParser Column objects. A join with neither, such as a
        // comma join, gets no condition.
        LinkedList<Expression> onExpressions = (LinkedList<Expression>)join.getOnExpressions();
        List<Column> usingColumns = join.getUsingColumns();
        if(CollectionUtils.isNotEmpty(onExpressions)){
            Expression onExpression = onExpressions.get(0);
            joinField.setOnField(getQueryField(onExpression));
        }else if(CollectionUtils.isNotEmpty(usingColumns)){
            joinField.setUsingColumns(usingColumns);
        }
        return joinField;
    }

    /**
     * 获取FromField集合
     * @param fromItem
     * @return
     */
    private FromField getFromField(FromItem fromItem) {
        // Converts any supported from-item, reading its alias once up front so every branch can
        // attach it. Parenthesised items and sub-joins call back into this method, so nesting of
        // any depth resolves the same way.
        Alias alias = fromItem.getAlias();
        // A derived table is analysed fully through analysisSelect and wrapped together with its
        // alias.
        if(fromItem instanceof SubSelect){
            SubSelect subSelect = (SubSelect)fromItem;
            BaseSelect baseSelect = analysisSelect(subSelect.getSelectBody());
            return new SubSelectField(baseSelect, alias);
        }else if(fromItem instanceof Table){
            // A table keeps database, schema, name and the fully qualified name from JSqlParser,
            // plus the alias, so the builder can render either the qualified or the short form.
            Table table = (Table)fromItem;
            TableField tableField = new TableField();
            tableField.setDatabase(table.getDatabase());
            tableField.setSchemaName(table.getSchemaName());
            tableField.setTableName(table.getName());
            tableField.setFullyQualifiedName(table.getFullyQualifiedName());
            tableField.setAlias(alias);
            return tableField;
        }else if(fromItem instanceof ParenthesisFromItem){
            ParenthesisFromItem parenthesisFromItem = (ParenthesisFromItem) fromItem;
            // A parenthesised item is unwrapped one level by recursion, and the alias on the outer
            // parentheses is kept on the wrapper.
            return new ParenthesisFromField(getFromField(parenthesisFromItem.getFromItem()), alias);
        }else if(fromItem instanceof ValuesList){
            ValuesList valuesList = (ValuesList)fromItem;
            // An inline VALUES table converts each row through multiExpressionListHanding and
            // keeps the no-brackets flag and its column names.
            MultiQueryFieldList multiQueryFieldList = multiExpressionListHanding(valuesList.getMultiExpressionList());
            return new ValuesListField(alias, multiQueryFieldList,
                    valuesList.isNoBrackets(), valuesList.getColumnNames());
        }else if(fromItem instanceof SubJoin){
            SubJoin subJoin = (SubJoin) fromItem;
            // A sub-join keeps its left side as a from-field and its joins in order; when it has
            // no joins, null is passed rather than an empty list.
            FromField fromField = getFromField(subJoin.getLeft());
            List<Join> joins = subJoin.getJoinList();
            List<JoinField> joinList = null;
            if(CollectionUtils.isNotEmpty(joins)){
                joinList = joins.stream().map(this::joinHanding)
                        .collect(Collectors.toList());
            }
            return new SubJoinField(fromField, subJoin.getAlias(), joinList);
        }
        // Anything else, such as a table function or lateral item, is logged and raised with its
        // class so the unsupported construct can be identified.
        log.info("[SQLParser] unsupported fromItem: {}", fromItem.getClass());
        throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_FROM_ITEM, fromItem.getClass());
    }

    /**
     * @param plain
     * @param select
     */
    @Override
    public void selectItems(PlainSelect plain, BaseSelect select) {
        // Items are processed in order and each is appended to the builder, so output column order
        // equals input order.
        List<SelectItem> selectItems = plain.getSelectItems();
        if(CollectionUtils.isEmpty(selectItems)){
            return;
        }
        for(SelectItem selectItem : selectItems){
            // Non-expression items such as * or t.* are added as their plain text without any
            // conversion.
            if (!(selectItem instanceof SelectExpressionItem)) {
                select.select(selectItem.toString());
                continue;
            }
            SelectExpressionItem expressionItem = (SelectExpressionItem)selectItem;
            Expression expression = expressionItem.getExpression();
            Alias alias = expressionItem.getAlias();
            // The alias is normalised in place before conversion, so every field built below sees
            // the quoted-name form.
            aliasHanding(alias);
            selectExpressionHanding(select, alias, expression);
        }
    }

    /**
     * alias处理
     * ''替换成""
     * @param alias
     */
    private void aliasHanding(Alias alias){
        // Rewrites an alias written as a single-quoted string into a double-quoted identifier, for
        // example 'total' becomes "total". Only names that both start and end with a single quote
        // are touched, and the Alias object itself is changed.
        if(null == alias){
            return;
        }
        String name = alias.getName();
        if(StringUtils.startsWith(name, "'") && StringUtils.endsWith(name, "'") ){
            name = StringUtils.replace(name, "'", "\"");
            alias.setName(name);
        }
    }

    /**
     * select项表达式解析
     * @param select
     * @param alias
     * @param expression
     */
    private void selectExpressionHanding(BaseSelect select, Alias alias, Expression expression){
        // A fresh SelectItemField is passed down the recursion so handlers can mark it when they
        // meet an aggregate function or a subquery, and the finished expression is then stored on
        // the same object.
        SelectItemField selectItemField = new SelectItemField();
        QueryField queryField = getQueryField(expression, selectItemField, alias);
        selectItemField.setQueryField(queryField);
        select.select(selectItemField);
    }

    /**
     * TimeKeyExpression处理
     * @param alias
     * @param timeKeyExpression
     * @return
     */
    private QueryField timeKeyExpressionHanding(Alias alias, TimeKeyExpression timeKeyExpression){
        // Keywords such as CURRENT_TIMESTAMP may arrive with trailing parentheses; removing "()"
        // gives one function name, so CURRENT_TIMESTAMP() and CURRENT_TIMESTAMP map to the same
        // FunctionType.
        String funcName = StringUtils.replace(timeKeyExpression.getStringValue(),"()","");
        return new FunctionQueryField(FunctionType.getFunctionTypeDefault(funcName), funcName, alias);
    }

    /**
     * 处理IntervalExpression
     * @param intervalExpression
     * @return
     */
    private QueryField intervalExpressionHanding(IntervalExpression intervalExpression, SelectItemField selectItemField){
        // The interval unit text is mapped through IntervalTypeEnum.getEnum, so how an unknown
        // unit is handled is decided by that method.
        String intervalType = intervalExpression.getIntervalType();
        IntervalTypeEnum intervalTypeEnum = IntervalTypeEnum.getEnum(intervalType);
        String parameter = intervalExpression.getParameter();
        Expression expression = intervalExpression.getExpression();
        QueryField queryField;
        // A textual parameter, if present, is used as it is; otherwise the interval's expression
        // is converted, carrying the select item marker along.
        if(StringUtils.isNotBlank(parameter)){
            queryField = new BaseQueryField(parameter);
        }else{
            queryField = getQueryField(expression, selectItemField);
        }
        IntervalQueryField intervalQueryField = new IntervalQueryField();
        intervalQueryField.setIntervalType(intervalTypeEnum);
        intervalQueryField.setQueryField(queryField);
        return intervalQueryField;
    }

    /**
     * Parenthesis处理
     * @param parenthesis
     * @return
     */
    private QueryField parenthesisHanding(Alias alias, Parenthesis parenthesis, SelectItemField selectItemField){
        // The inner expression is converted without the alias, and the alias is placed on the
        // parenthesis wrapper, so (a + b) AS s keeps s outside the brackets.
        QueryField queryField = getQueryField(parenthesis.getExpression(), selectItemField);
        return new ParenthesisQueryField(queryField, alias);
    }

    /**
     * 双目运算解析
     * @param binaryExpression
     * @return
     */
    private QueryField binaryExpressionHanding(Alias alias, BinaryExpression binaryExpression,
            SelectItemField selectItemField){
        // Both sides recurse with the same select item marker, so an aggregate on either side
        // marks the whole item; for a + 1 the result holds field a, field 1 and the operator text
        // "+".
        QueryField leftQueryField = getQueryField(binaryExpression.getLeftExpression(),
                selectItemField);
        QueryField rightQueryField = getQueryField(binaryExpression.getRightExpression(),
                selectItemField);
        return new BinaryQueryField(leftQueryField, rightQueryField, binaryExpression.getStringExpression(),
                alias);
    }

    /**
     * 获取QueryField的所有组成QueryField
     * @param expression
     * @return
     */
    private QueryField getQueryField(Expression expression){
        // Used for WHERE, ON, GROUP BY, ORDER BY and list items: no select item marker and no
        // alias, so nothing records aggregates or subqueries there.
        return getQueryField(expression, null, null);
    }

    /**
     * 获取QueryField的所有组成QueryField
     * @param expression
     * @param selectItemField
     * @return
     */
    private QueryField getQueryField(Expression expression, SelectItemField selectItemField){
        // Used inside select item subtrees where the marker must keep flowing but the alias
        // belongs only to the outermost field.
        return getQueryField(expression, selectItemField, null);
    }

    /**
     * 获取QueryField的所有组成QueryField
     * @param expression
     * @param selectItemField
     * @param alias
     * @return
     */
    private QueryField getQueryField(Expression expression, SelectItemField selectItemField, Alias alias){
        // A null expression yields an empty BaseQueryField instead of null, so callers can convert
        // optional parts without checking first.
        if(null == expression){
            return new BaseQueryField();
        }
        // Checks run in order and the first match wins. The predicate types and LikeExpression
        // come before BinaryExpression because LikeExpression is a BinaryExpression subclass in
        // JSqlParser and would otherwise fall into the generic binary handler.
        if (expression instanceof IsNullExpression) {
            return isNullExpressionHanding((IsNullExpression) expression);
        } else if (expression instanceof Between) {
            return betweenHanding((Between) expression);
        } else if (expression instanceof InExpression) {
            return inExpressionHanding((InExpression) expression);
        } else if (expression instanceof ExistsExpression) {
            return existsExpressionHanding((ExistsExpression) expression);
        } else if (expression instanceof LikeExpression) {
            return likeExpressionHanding((LikeExpression) expression);
        } else if(expression instanceof SubSelect){
            if(null != selectItemField){
                // A scalar subquery in a select item marks the item the same way an aggregate
                // does.
                selectItemField.setContainsAggregateFuncOrSubSelect(true);
            }
            SubSelect subSelect = (SubSelect)expression;
            BaseSelect baseSelect = analysisSelect(subSelect.getSelectBody());
            // An alias passed from the select item wins; the subquery's own alias is used only
            // when none was passed.
            return new SubSelectField(baseSelect,
                    Optional.ofNullable(alias).orElse(subSelect.getAlias()));
        } else if(expression instanceof Function){
            return functionHanding(alias, (Function)expression, selectItemField);
        }else if(expression instanceof MySQLGroupConcat){
            return groupConcatHanding(alias, (MySQLGroupConcat)expression, selectItemField);
        }else if(expression instanceof CastExpression){
            return castExpressionHanding(alias, (CastExpression)expression, selectItemField);
        }else if(expression instanceof BinaryExpression){
            return binaryExpressionHanding(alias, (BinaryExpression)expression, selectItemField);
        }else if(expression instanceof Parenthesis){
            return parenthesisHanding(alias, (Parenthesis)expression, selectItemField);
        }else if(expression instanceof IntervalExpression){
            QueryField intervalQueryField = intervalExpressionHanding((IntervalExpression)expression, selectItemField);
            // With an alias, the interval is rendered to SQL immediately and wrapped in a
            // BaseQueryField carrying the alias; without one, the structured IntervalQueryField is
            // returned.
            return null == alias ? intervalQueryField : new BaseQueryField(intervalQueryField.toSql(), alias);
        }else if(expression instanceof TimeKeyExpression){
            return timeKeyExpressionHanding(alias, (TimeKeyExpression)expression);
        }else if(expression instanceof CaseExpression){
            return caseExpressionHanding(alias, (CaseExpression)expression, selectItemField);
        }else if (expression instanceof AnalyticExpression){
            // Window functions receive no select item marker, so an analytic aggregate does not
            // mark the item.
            return analyticExpressionHanding(alias, (AnalyticExpression)expression);
        }else if (expression instanceof SignedExpression){
            return signedExpressionHanding(alias, (SignedExpression)expression, selectItemField);
        }
        // Every expression not matched above, such as columns, literals and parameters, reaches
        // this fallback.
        return baseExpressionHanding(alias, expression);
    }

    /**
     * Keeps the expression's JSqlParser text unchanged with the alias. Being protected, it is the
     * point where a subclass can change the fallback.
     */
    protected QueryField baseExpressionHanding(Alias alias, Expression expression) {
        return new BaseQueryField(expression.toString(), alias);
    }

    /**
     * 处理SignedExpression
     * @param alias
     * @param expression
     * @param selectItemField
     * @return
     */
    private QueryField signedExpressionHanding(Alias alias, SignedExpression expression, SelectItemField selectItemField) {
        // The alias is passed to the inner expression rather than to the sign, so -a AS x builds a
        // field a with alias x wrapped in a '-' sign.
        char sign = expression.getSign();
        QueryField queryField = getQueryField(expression.getExpression(), selectItemField, alias);
        return new SignedQueryField(sign, queryField);
    }

    /**
     * 处理AnalyticExpression
     * @param alias 别名
     * @param analyticExpression AnalyticExpression表达式
     * @return
     */
    private QueryField analyticExpressionHanding(Alias alias, AnalyticExpression analyticExpression) {
        // The function part is rebuilt from its name and up to three parameters; partitioning,
        // ordering, filter and the analytic type are stored separately for the builder.
        AnalyticQueryField analyticQueryField = new AnalyticQueryField();
        String funcName = analyticExpression.getName();
        List<QueryField> params = new ArrayList<>();
        Expression expression = analyticExpression.getExpression();
        // Parameters are added in the order expression, offset, default, each only when present,
        // so LAG(x, 1, 0) gives [x, 1, 0] and ROW_NUMBER() gives an empty list.
        if (null != expression){
            params.add(getQueryField(expression));
        }
        Expression offset = analyticExpression.getOffset();
        if (null != offset){
            params.add(getQueryField(offset));
        }
        Expression defaultValue = analyticExpression.getDefaultValue();
        if (null != defaultValue){
            params.add(getQueryField(defaultValue));
        }
        analyticQueryField.setFunction(new FunctionQueryField(funcName, params));
        analyticQueryField.setType(analyticExpression.getType());
        ExpressionList partitionExpressionList = analyticExpression.getPartitionExpressionList();
        // PARTITION BY is stored only when the list exists and is non-empty, and the brackets flag
        // keeps whether it was written in parentheses.
        if (null != partitionExpressionList && CollectionUtils.isNotEmpty(partitionExpressionList.getExpressions())) {
            List<QueryField> partitionList = partitionExpressionList.getExpressions().stream().map(this::getQueryField).collect(Collectors.toList());
            boolean partitionByBrackets = analyticExpression.isPartitionByBrackets();
            analyticQueryField.setPartitionBy(new PartitionByField(partitionList, partitionByBrackets));
        }
        List<OrderByElement> orderByElements = analyticExpression.getOrderByElements();
        if (CollectionUtils.isNotEmpty(orderByElements)) {
            List<OrderByField> orderByList = orderByElements.stream()
                    .map(o -> {
                        Expression orderByExpression = o.getExpression();
                        // ORDER BY NULL inside OVER is refused, matching the rule for
                        // statement-level ORDER BY.
                        if (orderByExpression instanceof NullValue) {
                            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_ORDER_BY_NULL);
                        }
                        return new OrderByField(getQueryField(orderByExpression), o.isAsc(),  o.isAscDescPresent());
                    }).collect(Collectors.toList());
            analyticQueryField.setOrderByList(orderByList);
        }
        Expression filterExpression = analyticExpression.getFilterExpression();
        if (null != filterExpression){
            analyticQueryField.setFilterField(getQueryField(filterExpression));
        }
        analyticQueryField.setAlias(alias);
        return analyticQueryField;
    }

    /**
     * 处理caseExpression
     * @param alias 别名
     * @param caseExpression CaseExpression
     * @return
     */
    private QueryField caseExpressionHanding(Alias alias, CaseExpression caseExpression, SelectItemField selectItemField) {
        // Each WHEN/THEN pair is converted in its original order with the shared select item
        // marker; the switch value (simple CASE) and ELSE are set only when present.
        Expression switchExpression = caseExpression.getSwitchExpression();
        Expression elseExpression = caseExpression.getElseExpression();
        List<WhenClause> whenClauses = caseExpression.getWhenClauses();
        List<WhenQueryField> whenQueryFields = whenClauses.stream()
                .map(t -> {
                    QueryField whenField = getQueryField(t.getWhenExpression(), selectItemField);
                    QueryField thenField = getQueryField(t.getThenExpression(), selectItemField);
                    return new WhenQueryField(whenField, thenField);
                })
                .collect(Collectors.toList());
        CaseQueryField caseQueryField = new CaseQueryField();
        caseQueryField.setAlias(alias);
        caseQueryField.setWhenQueryFields(whenQueryFields);
        if(null != switchExpression){
            caseQueryField.setSwitchQueryField(getQueryField(switchExpression, selectItemField));
        }
        if(null != elseExpression){
            caseQueryField.setElseQueryField(getQueryField(elseExpression, selectItemField));
        }
        return caseQueryField;
    }

    /**
     * 处理castExpression
     * @param alias 别名
     * @param castExpression CastExpression
     * @return
     */
    private QueryField castExpressionHanding(Alias alias, CastExpression castExpression, SelectItemField selectItemField){
        Expression leftExpression = castExpression.getLeftExpression();
        QueryField queryField = getQueryField(leftExpression, selectItemField);
        // A cast becomes a CAST function whose three parameters are the value, the literal "as"
        // and the type text, so CAST(a AS CHAR) gives [a, as, CHAR].
        List<QueryField> queryFieldList = new ArrayList<>(3);
        queryFieldList.add(queryField);
        queryFieldList.add(new BaseQueryField("as"));
        // When no type is present, an empty ColDataType supplies the text, so the list always has
        // three entries.
        String type = Optional.ofNullable(castExpression.getType()).orElseGet(ColDataType::new)
                .toString();
        queryFieldList.add(new BaseQueryField(type));
        return new FunctionQueryField(FunctionType.CAST, queryFieldList,
                FunctionType.CAST.name(), alias);
    }

    /**
     * 处理groupConcatExpression
     * @param mysqlGroupConcat MySQLGroupConcat
     * @return
     */
    private QueryField groupConcatHanding(Alias alias, MySQLGroupConcat mysqlGroupConcat, SelectItemField selectItemField){
        // GROUP_CONCAT always counts as an aggregate and marks the select item.
        if(null != selectItemField){
            selectItemField.setContainsAggregateFuncOrSubSelect(true);
        }
        ExpressionList expressionList = mysqlGroupConcat.getExpressionList();
        // A missing argument list becomes an empty one, so the stream below always has a source.
        List<Expression> params = null == expressionList ? new ArrayList<>() : expressionList.getExpressions();
        List<QueryField> queryFieldList = params.stream().map(expression -> getQueryField(expression, selectItemField)).collect(Collectors.toList());
        // When DbInstanceFactory's function map has a GROUP_CONCAT entry, a "distinct " marker is
        // appended after the arguments for that conversion to read. Otherwise the arguments are
        // wrapped in one DistinctAndAllQueryField, and a new list is started so the ORDER BY and
        // SEPARATOR parts added below stay outside the DISTINCT wrapper.
        if(mysqlGroupConcat.isDistinct()){
            if(DbInstanceFactory.getFuncMap().containsKey(FunctionType.GROUP_CONCAT)){
                //目标数据库的GROUP_CONCAT转换读取此标记
                queryFieldList.add(new BaseQueryField("distinct "));
            }else{
                //原样输出时distinct写在参数前
                DistinctAndAllQueryField daQueryField = new DistinctAndAllQueryField();
                daQueryField.setQueryFields(queryFieldList);
                daQueryField.setDistinct(true);
                queryFieldList = new ArrayList<>();
                queryFieldList.add(daQueryField);
            }
        }
        List<OrderByElement> orderByElements = mysqlGroupConcat.getOrderByElements();
        if(CollectionUtils.isNotEmpty(orderByElements)){
            // The ORDER BY elements are joined as their JSqlParser text with commas into one raw
            // field, for example "order by name,id".
            String orderBy = "order by " + StringUtils.join(orderByElements, ",");
            queryFieldList.add(new BaseQueryField(orderBy));
        }
        String separator = mysqlGroupConcat.getSeparator();
        // A separator is added as one raw field after any ORDER BY part, and an empty separator is
        // skipped.
        if(StringUtils.isNotEmpty(separator)){
            separator = "separator "+ separator;
            queryFieldList.add(new BaseQueryField(separator));
        }
        return new FunctionQueryField(FunctionType.GROUP_CONCAT, queryFieldList,
                FunctionType.GROUP_CONCAT.name(), alias);
    }

    /**
     * @param alias 别名
     * @param function 函数表达式
     * @param selectItemField 记录聚合函数
     * @return
     */
    private QueryField functionHanding(Alias alias, Function function, SelectItemField selectItemField) {
        // The select item marker is only available inside select items, so aggregate marking and
        // the IFNULL rewrite happen only there; IFNULL in WHERE or ORDER BY is treated as an
        // ordinary function.
        String funcName = function.getName();
        if(null != selectItemField){
            //聚合函数，记录
            if(FunctionType.isAggregateFunc(funcName)){
                selectItemField.setContainsAggregateFuncOrSubSelect(true);
            }
            //兼容 IFNULL格式化处理。
            if(StringUtils.equalsIgnoreCase(funcName, FunctionType.IFNULL.name())){
                return ifNullHanding(alias, function, selectItemField);
            }
        }
        ExpressionList parameters = function.getParameters();
        NamedExpressionList namedParameters = function.getNamedParameters();
        FunctionQueryField functionQueryField = new FunctionQueryField(
                FunctionType.getFunctionTypeDefault(funcName), funcName, alias);
        List<QueryField> params = new ArrayList<>();
        // A call with no argument list, such as NOW(), returns without parameters set; COUNT(*)
        // carries no argument list either, but its all-columns flag turns it into a single "*"
        // parameter.
        if(parameters == null && namedParameters == null){
            if(!function.isAllColumns()){
                return functionQueryField;
            }
            params.add(new BaseQueryField("*"));
        }else if(parameters != null){
            // Positional arguments are converted into the params list; named arguments are wrapped
            // as one NamedListQueryField.
            funcParametersHanding(function, parameters, params, selectItemField);
        }else{
            NamedListQueryField namedListQueryField = namedExpressionListHanding(selectItemField, namedParameters);
            params.add(namedListQueryField);
        }
        functionQueryField.setParams(params);
        return functionQueryField;
    }

    /**
     * IFNULL（expr1,expr2）解析
     * @param alias
     * @param selectItemField
     * @return
     */
    private IfNullQueryField ifNullHanding(Alias alias, Function function, SelectItemField selectItemField){
        // IFNULL must have a positional list of exactly two arguments; a null list or any other
        // count raises an error that reports the count found, 0 for a null list.
        ExpressionList parameters = function.getParameters();
        if(null == parameters){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.FUNC_PARAM_ERROR,
                    FunctionType.IFNULL.name(), "parameters is null");
        }
        List<Expression> expressions = parameters.getExpressions();
        if(CollectionUtils.isEmpty(expressions) || expressions.size() != 2){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.WRONG_QUANTITY_WITH_FUNC_PARAM,
                    FunctionType.IFNULL.name(),
                    "2",
                    null == expressions ? 0 : expressions.size());
        }
        // Each argument gets its own SelectItemField so its conversion records its own marker; the
        // outer item is marked if either side contains an aggregate or subquery, for example
        // IFNULL(SUM(x), 0).
        SelectItemField left = new SelectItemField();
        QueryField leftField = getQueryField(expressions.get(0), left);
        left.setQueryField(leftField);
        SelectItemField right = new SelectItemField();
        QueryField rightField = getQueryField(expressions.get(1), right);
        right.setQueryField(rightField);
        //只要包含聚合函数或者子查询就标识为true
        if(left.isContainsAggregateFuncOrSubSelect() || right.isContainsAggregateFuncOrSubSelect()){
            selectItemField.setContainsAggregateFuncOrSubSelect(true);
        }
        IfNullQueryField ifNullQueryField = new IfNullQueryField();
        ifNullQueryField.setLeftQueryField(left);
        ifNullQueryField.setRightQueryField(right);
        ifNullQueryField.setAlias(alias);
        return ifNullQueryField;
    }

    /**
     * 处理NamedExpressionList
     * @param namedParameters
     * @return
     */
    private NamedListQueryField namedExpressionListHanding(SelectItemField selectItemField, NamedExpressionList namedParameters) {
        // The names and the converted expressions are kept as two lists in the parser's order, so
        // position i of one matches position i of the other.
        List<QueryField> queryFields = namedParameters.getExpressions().stream()
                .map(expression -> getQueryField(expression, selectItemField))
                .collect(Collectors.toList());
        List<String> names = namedParameters.getNames();
        NamedListQueryField namedListQueryField = new NamedListQueryField();
        namedListQueryField.setQueryFields(queryFields);
        namedListQueryField.setNames(names);
        return namedListQueryField;
    }

    /**
     * 处理FunctionParameters
     * @param function
     * @param parameters
     * @param params
     */
    private void funcParametersHanding(Function function, ExpressionList parameters,
                                       List<QueryField> params, SelectItemField selectItemField) {
        // Appends to the caller's params list rather than returning a new list. Plain arguments
        // are added flat; a DISTINCT or ALL call wraps all of them in one
        // DistinctAndAllQueryField, so COUNT(DISTINCT a, b) yields a single parameter holding [a,
        // b].
        List<QueryField> queryFields = parameters.getExpressions().stream()
                .map(expression -> getQueryField(expression, selectItemField))
                .collect(Collectors.toList());
        if (!function.isDistinct() && !function.isAllColumns()){
            params.addAll(queryFields);
        }else {
            DistinctAndAllQueryField daQueryField = new DistinctAndAllQueryField();
            daQueryField.setQueryFields(queryFields);
            // DISTINCT takes precedence: a call flagged both ways is recorded as DISTINCT only.
            if(function.isDistinct()){
                daQueryField.setDistinct(true);
            }else{
                daQueryField.setAllColumns(true);
            }
            params.add(daQueryField);
        }
    }

    /**
     * @param plain
     * @param select
     */
    @Override
    public void orderByItems(PlainSelect plain, BaseSelect select) {
        // Elements are added in order through orderByHanding, so a NULL element stops the whole
        // select with an error.
        List<OrderByElement> orderByList = plain.getOrderByElements();
        if(CollectionUtils.isEmpty(orderByList)){
            return;
        }
        for(OrderByElement element : orderByList){
            OrderByField orderByField = orderByHanding(element);
            select.orderBy(orderByField);
        }
    }

    /**
     * orderByElement处理
     * @param orderByElement
     * @return
     */
    private OrderByField orderByHanding(OrderByElement orderByElement){
        // ORDER BY NULL raises an error. Otherwise the expression is converted without a select
        // item marker, and both the direction and whether it was written explicitly are kept, so a
        // bare ORDER BY a is not rendered as ORDER BY a ASC.
        Expression expression = orderByElement.getExpression();
        if(expression instanceof NullValue){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_ORDER_BY_NULL);
        }
        QueryField queryField = getQueryField(expression);
        return new OrderByField(queryField, orderByElement.isAsc(),  orderByElement.isAscDescPresent());
    }

    /**
     * @param plain
     * @param select
     */
    @Override
    public void groupByItems(PlainSelect plain, BaseSelect select) {
        // A missing GROUP BY or an empty expression list leaves the builder untouched.
        GroupByElement groupBy = plain.getGroupBy();
        if(null == groupBy){
            return;
        }
        List<Expression> groupByExpressions = groupBy.getGroupByExpressions();
        if(CollectionUtils.isEmpty(groupByExpressions)){
            return;
        }
        groupByExpressions.forEach(expression -> groupByExpressionHanding(select, expression));
    }

    /**
     * @param select
     * @param expression
     */
    private void groupByExpressionHanding(BaseSelect select, Expression expression) {
        //不支持 group by 带子查询
        if(expression instanceof SubSelect){
            // A subquery used directly as a grouping key is refused with its text in the error;
            // other expressions are added one by one in order.
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.GROUP_BY_CANNOT_CONTAINS_SUB_SELECT,
                    expression.toString());
        }
        select.groupBy(getQueryField(expression));
    }

    /**
     * @param plain
     * @param select
     */
    @Override
    public void whereItems(PlainSelect plain, BaseSelect select) {
        Expression where = plain.getWhere();
        if(null == where){
            return;
        }
        // The whole WHERE condition is converted as one tree, with AND and OR handled by the
        // binary handler.
        select.where(getQueryField(where));
    }

    /**
     * @param plain
     * @param select
     */
    @Override
    public void havingItems(PlainSelect plain, BaseSelect select) {
        Expression having = plain.getHaving();
        if(null == having){
            return;
        }
        // HAVING is converted like WHERE, so an aggregate inside it does not mark any select item.
        select.having(getQueryField(having));
    }

    /**
     * @param plain
     * @param select
     */
    @Override
    public void pagingItems(PlainSelect plain, BaseSelect select) {
        // LIMIT, TOP, OFFSET and FETCH are handed to the builder as JSqlParser objects, each only
        // when present.
        if(plain.getLimit() != null){
            select.limit(plain.getLimit());
        }
        if(plain.getTop() != null){
            select.top(plain.getTop());
        }
        if(plain.getOffset() != null){
            select.offset(plain.getOffset());
        }
        if(plain.getFetch() != null){
            select.fetch(plain.getFetch());
        }
    }

    /**
     * isNullExpressionHanding处理
     * @param isNullExpression
     * @return
     */
    private QueryField isNullExpressionHanding(IsNullExpression isNullExpression) {
        QueryField leftField = getQueryField(isNullExpression.getLeftExpression());
        // The NOT flag and the isUseIsNull flag are kept so the builder can render the same form
        // the input used.
        return new IsNullField(leftField, isNullExpression.isNot(), isNullExpression.isUseIsNull());
    }

    /**
     * betweenHanding处理
     * @param between
     * @return
     */
    private QueryField betweenHanding(Between between){
        QueryField leftField = getQueryField(between.getLeftExpression());
        QueryField fieldStart = getQueryField(between.getBetweenExpressionStart());
        QueryField fieldEnd = getQueryField(between.getBetweenExpressionEnd());
        // The tested value and both bounds are converted separately and kept together with the NOT
        // flag.
        return new BetweenField(leftField, between.isNot(), fieldStart, fieldEnd);
    }

    /**
     * in 表达式处理
     * @param inExpression
     * @return
     */
    private QueryField inExpressionHanding(InExpression inExpression) {
        Expression leftExpression = inExpression.getLeftExpression();
        ItemsList rightItemsList = inExpression.getRightItemsList();
        Expression rightExpression = inExpression.getRightExpression();
        MultiExpressionList multiExpressionList = inExpression.getMultiExpressionList();
        // The left side is always converted. The right side is stored in exactly one of three
        // slots: a multi-row list for tuple forms such as (a, b) IN ((1, 2)), an item list when
        // there is no single right expression, or otherwise that expression.
        InField inField = new InField();
        inField.setLeftQueryField(getQueryField(leftExpression));
        inField.setNot(inExpression.isNot());
        if (multiExpressionList != null) {
            inField.setMultiQueryFieldList(multiExpressionListHanding(multiExpressionList));
        } else if (rightExpression == null) {
            inField.setRightItemsList(getItemsListField(rightItemsList));
        } else {
            inField.setRightQueryField(getQueryField(rightExpression));
        }
        return inField;
    }

    /**
     * 处理ItemsListField
     * @param itemsList
     * @return
     */
    private ItemsListField getItemsListField(ItemsList itemsList) {
        // Handles the four item list shapes JSqlParser produces; a subquery becomes a
        // SubSelectField with its own alias, and any other shape raises UNSUPPORTED_ITEMS_LIST
        // with its class.
        if(itemsList instanceof SubSelect){
            SubSelect subSelect = (SubSelect)itemsList;
            BaseSelect baseSelect = analysisSelect(subSelect.getSelectBody());
            return new SubSelectField(baseSelect, subSelect.getAlias());
        }else if(itemsList instanceof ExpressionList){
            return expressionListHanding((ExpressionList) itemsList);
        }else if(itemsList instanceof MultiExpressionList){
            return multiExpressionListHanding((MultiExpressionList) itemsList);
        }else if(itemsList instanceof NamedExpressionList){
            // Named lists met here are outside any select item, so no marker is passed.
            return namedExpressionListHanding(null, (NamedExpressionList)itemsList);
        }
        throw new SqlParserRuntimeException(SqlParserExceptionEnum.UNSUPPORTED_ITEMS_LIST, itemsList.getClass().toString());
    }

    /**
     * ExpressionListHanding处理
     * @param expressionList
     * @return
     */
    private QueryFieldList expressionListHanding(ExpressionList expressionList) {
        // Each element is converted without a marker or alias, keeping its position in the list.
        return new QueryFieldList(expressionList.getExpressions().stream()
                .map(this::getQueryField).collect(Collectors.toList()));
    }

    /**
     * MultiExpressionListHanding处理
     * @param multiExpressionList
     * @return
     */
    private MultiQueryFieldList multiExpressionListHanding(MultiExpressionList multiExpressionList) {
        // Each row becomes its own QueryFieldList, so a list of two rows with two values each
        // keeps that two-by-two shape.
        return new MultiQueryFieldList(multiExpressionList.getExpressionLists().stream()
                .map(this::expressionListHanding).collect(Collectors.toList()));
    }

    /**
     * ExistsExpressionHanding 处理
     * @param existsExpression
     * @return
     */
    private QueryField existsExpressionHanding(ExistsExpression existsExpression) {
        // The operand, usually a subquery, goes through getQueryField and so reaches the SubSelect
        // branch; the NOT flag is kept beside it.
        return new ExistsField(getQueryField(existsExpression.getRightExpression()), existsExpression.isNot());
    }

    /**
     * likeExpressionHanding处理
     * @param likeExpression
     * @return
     */
    private QueryField likeExpressionHanding(LikeExpression likeExpression) {
        // Both operands are converted, and the operator keyword text and NOT flag are kept, so the
        // builder can rebuild forms such as a NOT LIKE 'x%'.
        LikeQueryField likeQueryField = new LikeQueryField();
        likeQueryField.setLeftQueryField(getQueryField(likeExpression.getLeftExpression()));
        likeQueryField.setRightQueryField(getQueryField(likeExpression.getRightExpression()));
        likeQueryField.setStringQueryField(likeExpression.getStringExpression());
        likeQueryField.setNot(likeExpression.isNot());
        return likeQueryField;
    }

}
