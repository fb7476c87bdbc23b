/*
 * Maps each join kind to the SQL text it renders as, padded with spaces for concatenation.
 */
package com.zalmevel.sqlparser.infrastructure.enums;

@Deprecated
public enum  JoinType {

    // inner join类型
    INNER(" inner join "),
    LEFT(" left join "),
    RIGHT(" right join "),
    CROSS(" cross join "),
    /**
     * Renders as a comma, giving the implicit comma-separated form of a join.
     */
    SIMPLE(", ");

    private String face;

    JoinType(String face) {
        this.face = face;
    }

    public String getFace() {
        return this.face;
    }
}
