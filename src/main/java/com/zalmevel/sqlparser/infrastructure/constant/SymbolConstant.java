/*
 * Single symbols and comparison operators for assembling SQL text; a leading or trailing
 * underscore in a name marks a space on that side of the value, as in COMMA_ and _EQUAL_.
 */
package com.zalmevel.sqlparser.infrastructure.constant;

public class SymbolConstant {

    public final static String SPACE = " ";
    /**
     * NULL_STRING holds the empty string, not a null reference.
     */
    public final static String NULL_STRING = "";
    public final static String LEFT_BRACKET = "(";
    public final static String LEFT_BRACKET_ = "( ";
    public final static String RIGHT_BRACKET = ")";
    public final static String RIGHT_BRACKET_ = ") ";
    public final static String COMMA = ",";
    public final static String COMMA_ = ", ";
    public final static String SPOT = ".";
    public final static String _EQUAL_ = " = ";
    public final static String PLUS = "+";
    public final static String MINUS = "-";
    public final static String SINGLE_QUOTES = "'";
    public final static String BACK_QUOTE = "`";
    public final static String GREATE_THAN = ">";
    public final static String GREATE_THAN_EQUALS = ">=";
    public final static String MINOR_THAN = "<";
    public final static String MINOR_THAN_EQUALS = "<=";

}
