/*
 * Checks two IParserService helpers. removeSchemaName rewrites a statement with schema prefixes
 * removed. getSelectWithOrder splits a select into its SQL without ORDER BY and a list of order
 * items. Output is compared as full text, with keywords upper-cased.
 */
package com.zalmevel.sqlparser.application;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.zalmevel.sqlparser.SqlParserApplication;
import com.zalmevel.sqlparser.application.service.IParserService;
import com.zalmevel.sqlparser.domain.parser.entity.dml.select.SelectWithOrder;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * removeSchemaName and getSelectWithOrder
 */
@SpringBootTest(classes = SqlParserApplication.class)
class VisitorJobsTest {

    @Autowired
    private IParserService parserService;

    @Test
    void removeSchemaName() {
        // hr. is removed but eteams. is kept, in select, update and delete alike.
        assertEquals("SELECT e.id FROM emp e JOIN eteams.dept d ON e.d = d.id",
                parserService.removeSchemaName("select e.id from hr.emp e join eteams.dept d on e.d = d.id"));
        assertEquals("UPDATE emp SET a = 1 WHERE id = 2",
                parserService.removeSchemaName("update hr.emp set a = 1 where id = 2"));
        assertEquals("DELETE FROM eteams.emp WHERE id = 2",
                parserService.removeSchemaName("delete from eteams.emp where id = 2"));
    }

    @Test
    void getSelectWithOrder() {
        SelectWithOrder selectWithOrder = parserService.getSelectWithOrder("select a, b from t order by a desc, b");
        // The returned SQL is regenerated without the ORDER BY clause.
        assertEquals("SELECT a, b FROM t", selectWithOrder.getSqlWithOutOrder());
        List<OrderItem> items = selectWithOrder.getOrderItems();
        assertEquals(2, items.size());
        // Items keep their order. A desc item has isAsc false, and one with no direction defaults
        // to ascending.
        assertEquals("a", items.get(0).getColumn());
        assertFalse(items.get(0).isAsc());
        assertEquals("b", items.get(1).getColumn());
        assertTrue(items.get(1).isAsc());
    }

    @Test
    void getSelectWithOrderErrors() {
        // WITH queries, non-select statements, and blank or unparsable SQL are all rejected.
        assertError("UNSUPPORTED_WITH_ITEM_IN_SELECT",
                () -> parserService.getSelectWithOrder("with x as (select a from t) select a from x order by a"));
        assertError("UNSUPPORTED_SQL_TYPE", () -> parserService.getSelectWithOrder("insert into t (a) values (1)"));
        assertError("SQL_IS_BLANK", () -> parserService.getSelectWithOrder(" "));
        assertError("STATEMENT_BUILD_ERROR", () -> parserService.getSelectWithOrder("selec a fro t"));
    }

    private static void assertError(String name, Executable executable) {
        SqlParserRuntimeException e = assertThrows(SqlParserRuntimeException.class, executable);
        // The code must be followed by a colon, so a longer code that merely shares the prefix
        // does not pass.
        assertTrue(e.getMessage().startsWith(name + ":"), e.getMessage());
    }
}
