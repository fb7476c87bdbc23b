/*
 * Renders a function call. It looks up the handler for its FunctionType in DbInstanceFactory's
 * function map and uses the handler's result when that is non-null. Otherwise it writes
 * name(params), joining keyword-like parameters with spaces and all others with ", ".
 */
package com.zalmevel.sqlparser.domain.parser.entity.valueobject.field;

import com.zalmevel.sqlparser.domain.parser.entity.QueryField;
import com.zalmevel.sqlparser.infrastructure.constant.KeyWordConstant;
import com.zalmevel.sqlparser.infrastructure.enums.FunctionType;
import com.zalmevel.sqlparser.infrastructure.factory.DbInstanceFactory;

import net.sf.jsqlparser.expression.Alias;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述: 函数，按目标数据库的函数转换表输出；表中没有或转换结果为null时原样输出
 */
public class FunctionQueryField implements QueryField {

    /**
     * Resolved from the name by getFunctionTypeDefault when the two-argument constructor is used.
     */
    private FunctionType functionType;

    private List<QueryField> params;

    private String funcName;

    private Alias alias;

    public FunctionQueryField(String funcName, List<QueryField> params) {
        this(FunctionType.getFunctionTypeDefault(funcName), params, funcName, null);
    }

    public FunctionQueryField(FunctionType functionType, String funcName, Alias alias) {
        this(functionType, null, funcName, alias);
    }

    public FunctionQueryField(FunctionType functionType, List<QueryField> params, String funcName, Alias alias) {
        this.functionType = functionType;
        this.params = params;
        this.funcName = funcName;
        this.alias = alias;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setParams(List<QueryField> params) {
        this.params = params;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    @Override
    public String toSql() {
        return toSqlNoAlias() + (alias != null ? alias.toString() : "");
    }

    @Override
    public String toSqlNoAlias() {
        // Null params are treated as an empty list, so the fallback becomes "funcName()".
        List<QueryField> paramList = null == params ? new ArrayList<>() : params;
        Function<List<QueryField>, String> handler = DbInstanceFactory.getFuncMap().get(functionType);
        // 转换方法可能改动参数列表，传副本
        String sql = null == handler ? null : handler.apply(new ArrayList<>(paramList));
        // A missing handler and a handler that returns null both reach the generic output below.
        if (null != sql) {
            return sql;
        }
        StringBuilder builder = new StringBuilder(funcName).append("(");
        for (int i = 0; i < paramList.size(); i++) {
            String param = paramList.get(i).toSql();
            if (i > 0) {
                // cast(a as char)、group_concat(a order by a separator ';') 中的关键字部分用空格连接
                boolean keyword = StringUtils.startsWithAny(param, KeyWordConstant.ORDER_BY_, KeyWordConstant.SEPARATOR_)
                        || "as".equals(param) || "as".equals(paramList.get(i - 1).toSql());
                // For example, concat with [a, b] gives "concat(a, b)".
                builder.append(keyword ? " " : ", ");
            }
            builder.append(param);
        }
        return builder.append(")").toString();
    }
}
