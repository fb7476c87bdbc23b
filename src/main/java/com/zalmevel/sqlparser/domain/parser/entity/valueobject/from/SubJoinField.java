/*
 * Models a parenthesized join group in a FROM clause and renders it back to SQL. The left source
 * is rendered first, then each JoinField in joinList is appended in list order. The whole is
 * wrapped in parentheses, and toSql adds the alias name after a space when one is set.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.from;

import com.zalmevel.sqlparser.domain.parser.entity.valueobject.join.JoinField;

import net.sf.jsqlparser.expression.Alias;

import java.util.List;
import java.util.stream.Collectors;

public class SubJoinField implements FromField {

    // 子join  形如： (left join b )
    /**
     * 如：SELECT ea.* FROM (exp_attachmentimage ea INNER JOIN DocAttachementVersion_1 d1 ON ea.id = d1.id)
     * left:exp_attachmentimage ea
     * joinList:INNER JOIN DocAttachementVersion_1 d1 ON ea.id = d1.id
     */
    private FromField left;

    private Alias alias;

    private List<JoinField> joinList;

    public SubJoinField(FromField left, Alias alias, List<JoinField> joinList) {
        this.left = left;
        this.alias = alias;
        this.joinList = joinList;
    }

    public FromField getLeft() {
        return left;
    }

    public void setLeft(FromField left) {
        this.left = left;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    public List<JoinField> getJoinList() {
        return joinList;
    }

    public void setJoinList(List<JoinField> joinList) {
        this.joinList = joinList;
    }

    @Override
    public String toSql() {
        return toSqlNoAlias() + (alias != null ? " " + alias.getName() : "");
    }

    @Override
    public String toSqlNoAlias() {
    	// Joins are concatenated with no separator, so any space between the left source and a
    	// join comes from JoinField.toSql itself; an empty joinList yields just the left source in
    	// parentheses.
    	return "(" + left.toSql() + joinList.stream().map(JoinField::toSql).collect(Collectors.joining()) + ")";
    }


}
