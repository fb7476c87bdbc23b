/*
 * Renders SQL Server select statements, which have no group_concat and no limit/offset. buildSql
 * fills group_concat placeholders with the query's own from and where text. buildOrderByAndPaging
 * then wraps the finished query in a ROW_NUMBER() subquery. It keeps rows numbered above the
 * offset and takes the first row count of them with top.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select.db;

import cn.hutool.core.util.ReUtil;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQLServer查询语句实现类
 **/
public class SQLServerSelect extends BaseSelect {
    private static final Logger log = LoggerFactory.getLogger(SQLServerSelect.class);

    @Override
    protected void buildSql(StringBuilder sqlBuilder,String queryStr , String fromStr, String whereStr) {
        //1.拼装distinct
        if (distinct){
            sqlBuilder.append("distinct ");
        }

        // Done before appending, so the substituted STUFF subquery filters on the same tables and
        // conditions as the outer query.
        queryStr = groupConcat2XmlPathHanding(queryStr , fromStr , whereStr);

        sqlBuilder.append(queryStr).append(fromStr).append(whereStr);
    }

    @Override
    protected void buildOrderByAndPaging(StringBuilder sqlBuilder, String orderByStr) {
        //4.拼装order By与limit
        if (null != limit){
            if (null == limit.getRowCount()){
                throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
            }
            //SQLServer使用ROW_NUMBER()实现分页
            long offset = 0L;
            if (limit.getOffset() != null && StringUtils.isNotBlank(limit.getOffset().toString())){
                // A missing or blank offset stays 0, so the filter rowId > 0 keeps every row.
                offset = Long.parseLong(limit.getOffset().toString());
            }
            long fetchOffset = Long.parseLong(limit.getRowCount().toString());
            //进行sqlServer order子句的转换，表别名统一替换为temp_row
            orderByStr = StringUtils.isBlank(orderByStr) ? "order by current_timestamp" : orderByStr;
            orderByStr = ReUtil.replaceAll(orderByStr, "(\\s)([a-zA-Z0-9_]{0,256})(\\.)" , " temp_row.");
            // Table qualifiers are repointed to the temp_row alias because the original aliases
            // are not visible outside the subquery; e.g. "order by t.name,u.id" becomes "order by
            // temp_row.name,temp_row.id".
            orderByStr = ReUtil.replaceAll(orderByStr, "(\\,)([a-zA-Z0-9_]{0,256})(\\.)" , ",temp_row.");
            //select top N temp.* from (select ROW_NUMBER() OVER (order by ...) as rowId, temp_row.* from (原查询) as temp_row) as temp where temp.rowId > offset
            sqlBuilder.insert(0, String.format("select top %s temp.* from (select ROW_NUMBER() OVER (%s) as rowId, temp_row.* from (", fetchOffset, orderByStr));
            // With row count 10 and offset 20, the filter rowId > 20 and top 10 return rows 21 to
            // 30.
            sqlBuilder.append(String.format(") as temp_row) as temp where temp.rowId > %s", offset));
        } else {
            sqlBuilder.append(orderByStr);
        }
    }

    /**
     * SQLServer不支持group_concat，采用 STUFF((SELECT ... FOR xml path ('')),1,1,'') 子句替代
     * 函数输出时以 " JJ_SS_GROUP_CONCAT" 作为占位，此处将其替换为当前查询的from与where子句
     */
    private String groupConcat2XmlPathHanding (String queryStr, String fromStr, String whereStr){
        // The placeholder is replaced only when both the STUFF and FOR xml path wrappers are
        // present, and then every occurrence is replaced.
        if (StringUtils.containsIgnoreCase(queryStr , "STUFF((SELECT")
                && StringUtils.containsIgnoreCase(queryStr , "FOR xml path ('')),1,1,'')")
                && StringUtils.contains(queryStr , " JJ_SS_GROUP_CONCAT")){
            queryStr = StringUtils.replace(queryStr , " JJ_SS_GROUP_CONCAT", fromStr + whereStr);
        }
        return queryStr;
    }
}
