package com.zalmevel.sqlparser.domain.parser.entity.valueobject.from;

import com.zalmevel.sqlparser.domain.parser.entity.valueobject.list.MultiQueryFieldList;

import dw.sf.jsqlparser.expression.Alias;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述: values 查询field 形如：  (VALUES (1, 2, 3), (4, 5, 6)) AS tableAlias
 *
 */
public class ValuesListField implements FromField {

    // 表别名
    private Alias alias;

    // 想象成Values ( ( xxx, xxx, xxx ), ( xxx, xxx, xxx), .... )
    private MultiQueryFieldList multiQueryFieldList;

    // 是否不存在(1, 2, 3)的括号；为 true 时输出去掉最外层括号
    private boolean noBrackets;

    // 字段别名
    private List<String> columnNames;

    public ValuesListField(Alias alias, MultiQueryFieldList multiQueryFieldList, boolean noBrackets, List<String> columnNames) {
        this.alias = alias;
        this.multiQueryFieldList = multiQueryFieldList;
        this.noBrackets = noBrackets;
        this.columnNames = columnNames;
    }

    @Override
    public Alias getAlias() {
        return this.alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    public MultiQueryFieldList getMultiQueryFieldList() {
        return multiQueryFieldList;
    }

    public void setMultiQueryFieldList(MultiQueryFieldList multiQueryFieldList) {
        this.multiQueryFieldList = multiQueryFieldList;
    }

    public boolean isNoBrackets() {
        return noBrackets;
    }

    public void setNoBrackets(boolean noBrackets) {
        this.noBrackets = noBrackets;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    @Override
    public String toSql() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.toSqlNoAlias());

        if(alias != null){
            stringBuilder.append(" ").append(alias.getName());
            if(CollectionUtils.isNotEmpty(columnNames)){
                stringBuilder.append("(")
                        .append(columnNames.stream().map(String::toString).collect(Collectors.joining(", ")))
                        .append(")");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String toSqlNoAlias() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(VALUES ");

        String multiField = multiQueryFieldList.toSql();
        if(noBrackets){
            multiField =  StringUtils.substring(multiField, 1, multiField.length() - 1);
        }
        stringBuilder.append(multiField).append(")");
        return stringBuilder.toString();
    }
}
