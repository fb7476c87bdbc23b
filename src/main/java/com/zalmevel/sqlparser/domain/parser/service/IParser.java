/*
 * Declares the conversion pipeline. parseSql takes raw SQL and returns it rewritten for the target
 * database. The analysis methods turn each jsqlparser statement type into this project's statement
 * object. The clause methods fill a BaseSelect from one part of a PlainSelect.
 */
package com.zalmevel.sqlparser.domain.parser.service;

import com.zalmevel.sqlparser.domain.parser.entity.dml.createview.BaseCreateView;
import com.zalmevel.sqlparser.domain.parser.entity.dml.delete.BaseDelete;
import com.zalmevel.sqlparser.domain.parser.entity.dml.insert.BaseInsert;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.UnionSelect;
import com.zalmevel.sqlparser.domain.parser.entity.dml.update.BaseUpdate;

import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.update.Update;

/**
 * <p>IParser</p>
 * <p>sql解析器：把 jsqlparser 的语句解析成本项目的语句对象，再按目标数据库输出</p>
 */
public interface IParser {

    /**
     * sql解析，返回目标数据库的sql
     * @param sql sql语句
     * @return 解析后的sql
     */
    String parseSql(String sql);

    /**
     * Takes the generic select body; plain selects and set-operation lists also have their own
     * methods below.
     */
    BaseSelect analysisSelect(SelectBody selectBody);

    BaseDelete analysisDelete(Delete delete);

    BaseUpdate analysisUpdate(Update update);

    BaseInsert analysisInsert(Insert insert);

    BaseCreateView analysisCreateView(CreateView createView);

    UnionSelect analysisUnionSelect(SetOperationList setOperationList);

    BaseSelect analysisPlainSelect(PlainSelect plainSelect);

    /**
     * The clause methods return nothing, so each one writes its result into the select object it
     * is given instead of building a new one.
     */
    void selectItems(PlainSelect plain, BaseSelect select);

    void fromItems(PlainSelect plain, BaseSelect select);

    void whereItems(PlainSelect plain, BaseSelect select);

    void orderByItems(PlainSelect plain, BaseSelect select);

    void groupByItems(PlainSelect plain, BaseSelect select);

    void havingItems(PlainSelect plain, BaseSelect select);

    void pagingItems(PlainSelect plain, BaseSelect select);
}
