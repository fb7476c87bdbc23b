/*
 * Pairs one select statement with the union type that joins it into a larger query; both values
 * are set at construction and can be replaced later through setters.
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.infrastructure.enums.UnionType;

/**
 * 联合查询, 联合查询的内容和联合类型
 *
 */
public class Union {

    private BaseSelect select;

    private UnionType unionType;

    /**
     * Stores both arguments as given with no null checks, so either value may be null.
     */
    public Union(BaseSelect select, UnionType unionType) {
        this.select = select;
        this.unionType = unionType;
    }

    public BaseSelect getSelect() {
        return select;
    }

    public void setSelect(BaseSelect select) {
        this.select = select;
    }

    public UnionType getUnionType() {
        return unionType;
    }

    public void setUnionType(UnionType unionType) {
        this.unionType = unionType;
    }
}
