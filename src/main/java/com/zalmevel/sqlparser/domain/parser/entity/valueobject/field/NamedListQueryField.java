/*
 * Holds a function argument list in which each value may be preceded by a keyword, and prints it
 * back as space-separated SQL. It never carries an alias of its own, so both SQL methods give the
 * same text.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.ItemsListField;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;

import net.sf.jsqlparser.expression.Alias;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述: 带名称的参数列表，如 position('a' IN s)、substring(s FROM 2 FOR 3)
 */
public class NamedListQueryField implements QueryField, ItemsListField {

    private List<QueryField> queryFields;

    /**
     * Keyword placed before each value, matched to queryFields by index. It may be shorter than
     * queryFields, and a missing or blank entry means that value gets no keyword.
     */
    private List<String> names;

    public List<QueryField> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryField> queryFields) {
        this.queryFields = queryFields;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    @Override
    public Alias getAlias() {
        return null;
    }

    @Override
    public String toSql() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < queryFields.size(); i++) {
            // Example: names "", "FROM", "FOR" with values s, 2, 3 give "s FROM 2 FOR 3", because
            // the blank first name adds no keyword.
            String name = i < names.size() ? names.get(i) : null;
            if (i > 0) {
                builder.append(" ");
            }
            if (StringUtils.isNotBlank(name)) {
                builder.append(name).append(" ");
            }
            builder.append(queryFields.get(i).toSql());
        }
        return builder.toString();
    }

    @Override
    public String toSqlNoAlias() {
        return toSql();
    }
}
