/*
 * Models one join of a FROM clause and renders it as text meant to follow the preceding table.
 * getJoinTableStr builds the join keywords and the joined table. toSql then adds at most one
 * condition: the ON expression if present, otherwise a USING column list. A simple join skips all
 * keywords and prints only a comma before the table. The caller sets the type flags independently,
 * and their priority is decided only when the text is rendered.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.join;

import com.zalmevel.sqlparser.domain.parser.entity.Dml;
import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.FromField;
import com.zalmevel.sqlparser.infrastructure.constant.KeyWordConstant;
import com.zalmevel.sqlparser.infrastructure.constant.SymbolConstant;

import net.sf.jsqlparser.schema.Column;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 功能描述: join，形如 " left join t2 b on a.id = b.id"、", t2"、" join t2 using (id)"
 */
public class JoinField implements Dml {

    private FromField fromField;

    /**
     * When true, the join is written as a comma join and all the type flags are ignored.
     */
    private boolean simple;

    private boolean cross;

    private boolean inner;

    private boolean outer;

    private boolean left;

    private boolean right;

    /**
     * Takes precedence over usingColumns in toSql; if both are set, the columns are not printed.
     */
    private QueryField onField;

    private List<Column> usingColumns;

    public FromField getFromField() {
        return fromField;
    }

    public void setFromField(FromField fromField) {
        this.fromField = fromField;
    }

    public boolean isSimple() {
        return simple;
    }

    public void setSimple(boolean simple) {
        this.simple = simple;
    }

    public void setCross(boolean cross) {
        this.cross = cross;
    }

    public void setInner(boolean inner) {
        this.inner = inner;
    }

    public void setOuter(boolean outer) {
        this.outer = outer;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public QueryField getOnField() {
        return onField;
    }

    public void setOnField(QueryField onField) {
        this.onField = onField;
    }

    public List<Column> getUsingColumns() {
        return usingColumns;
    }

    public void setUsingColumns(List<Column> usingColumns) {
        this.usingColumns = usingColumns;
    }

    /**
     * join关键字和表，不带on/using条件
     * @return 如 " left join t2 b"
     */
    public String getJoinTableStr() {
        if (simple) {
            return SymbolConstant.COMMA_ + fromField.toSql();
        }
        StringBuilder builder = new StringBuilder(SymbolConstant.SPACE);
        // Only one of left, right, cross and inner is written, checked in that order, so left plus
        // right yields "left ". Outer is added on its own: left and outer give " left outer join
        // t2 b".
        if (left) {
            builder.append("left ");
        } else if (right) {
            builder.append("right ");
        } else if (cross) {
            builder.append("cross ");
        } else if (inner) {
            builder.append("inner ");
        }
        if (outer) {
            builder.append("outer ");
        }
        return builder.append("join ").append(fromField.toSql()).toString();
    }

    @Override
    public String toSql() {
        if (null != onField) {
            return getJoinTableStr() + KeyWordConstant._ON_ + onField.toSql();
        }
        // Example: usingColumns [id] with no type flags and table t2 gives " join t2 using (id)".
        if (CollectionUtils.isNotEmpty(usingColumns)) {
            return getJoinTableStr() + " using (" + usingColumns.stream().map(Column::toString)
                    .collect(Collectors.joining(SymbolConstant.COMMA_)) + SymbolConstant.RIGHT_BRACKET;
        }
        // With neither condition set, only the join keywords and the table are returned, which is
        // also how a comma join ends.
        return getJoinTableStr();
    }
}
