/*
 * Renders PostgreSQL select statements with limit/offset paging and a rewrite for deep paging on a
 * single table. buildSql records where the main from clause starts. buildOrderByAndPaging must run
 * afterwards, because it uses that position to wrap the source table in an id-only subquery that
 * is left-joined back to the table by id.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select.db;

import com.zalmevel.sqlparser.domain.parser.entity.dml.select.BaseSelect;
import com.zalmevel.sqlparser.domain.parser.entity.valueobject.from.TableField;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserExceptionEnum;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * PostgreSQL查询语句实现类
 **/
public class PostgreSQLSelect extends BaseSelect {

    /**
     * 主查询from子句在sql中的位置(select项中可能也有from)
     */
    private int fromIndex;

    @Override
    protected void buildSql(StringBuilder builder, String queryStr, String fromStr, String whereStr) {
        super.buildSql(builder, queryStr, fromStr, whereStr);
        // Assumes the builder ends with fromStr then whereStr; e.g. "select id from t" with
        // fromStr " from t" and an empty where gives 16 - 7 - 0 = 9.
        this.fromIndex = builder.length() - fromStr.length() - whereStr.length();
    }

    @Override
    protected void buildOrderByAndPaging(StringBuilder sqlBuilder, String orderByStr) {
        //4.拼装order By与limit
        //LIMIT Y:返回Y条记录
        //LIMIT Y OFFSET X:返回从X+1行开始的Y条记录，初始行位置偏移是0
        sqlBuilder.append(orderByStr);
        if (null == limit){
            return;
        }
        // A limit without a row count is rejected, since the limit clause cannot be written
        // without it.
        if (null == limit.getRowCount()){
            throw new SqlParserRuntimeException(SqlParserExceptionEnum.LIMIT_ROWCOUNT_IS_NULL);
        }
        sqlBuilder.append(" limit ").append(limit.getRowCount().toString());
        if (limit.getOffset() != null && StringUtils.isNotBlank(limit.getOffset().toString())){
            //偏移量超过10000且为单表查询时才进行改写
            if (Integer.parseInt(limit.getOffset().toString()) > 10000 && null != fromField && fromField instanceof TableField && CollectionUtils.isEmpty(joinFields)){
                //大分页改写成子查询左关联，类似于如下写法：
                //select a.id,a.roleid from (select id,roleid from sec_role_member limit 10 offset 1000000) a left join sec_role_member b on a.id = b.id
                int index = fromIndex + " from".length();
                // Continuing the example, offset 20000 and row count 10 yield "select id from
                // (select id from t limit 10 offset 20000) a left join t b on a.id = b.id".
                sqlBuilder.insert(index, " (select id from");
                sqlBuilder.append(" offset ").append(limit.getOffset().toString())
                          .append(String.format(") a left join %s b on a.id = b.id", ((TableField) fromField).getTableName()));
            } else {
                sqlBuilder.append(" offset ").append(limit.getOffset().toString());
            }
        }
    }
}
