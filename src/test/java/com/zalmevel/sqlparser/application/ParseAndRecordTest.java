/*
 * Integration test for parseAndRecord against a running RabbitMQ broker. It checks that failed
 * calls throw without publishing, that a repeated call returns the same translation, and that each
 * successful call publishes one record in call order. The records are then read back and compared
 * with the returned strings and the cache flag.
 */
package com.zalmevel.sqlparser.application;

import com.zalmevel.sqlparser.SqlParserApplication;
import com.zalmevel.sqlparser.application.service.IParserService;
import com.zalmevel.sqlparser.infrastructure.exception.SqlParserRuntimeException;
import com.zalmevel.sqlparser.infrastructure.mq.dto.SqlParserRecordDto;
import com.zalmevel.sqlparser.infrastructure.mq.producer.SqlParserProducer;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * parseAndRecord: cached translation, record published to RabbitMQ (needs a broker on localhost:5672)
 */
@SpringBootTest(classes = SqlParserApplication.class)
class ParseAndRecordTest {

    private static final String QUEUE = SqlParserProducer.SQL_PARSER_RECORD_QUEUE;

    @Autowired
    private IParserService parserService;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private AmqpAdmin amqpAdmin;

    @Test
    void parseAndRecord() throws Exception {
        String sql = "select a, b from t_record where c = 1 limit 10";
        // Empties the queue first so records left by earlier runs are not read as this run's first
        // message.
        amqpAdmin.purgeQueue(QUEUE, false);

        SqlParserRuntimeException blank = assertThrows(SqlParserRuntimeException.class,
                () -> parserService.parseAndRecord("  ", "oracle", "/url", "user1"));
        assertTrue(blank.getMessage().startsWith("SQL_IS_BLANK"), blank.getMessage());
        SqlParserRuntimeException bad = assertThrows(SqlParserRuntimeException.class,
                () -> parserService.parseAndRecord("selec a fro t", "oracle", "/url", "user1"));
        assertTrue(bad.getMessage().startsWith("STATEMENT_BUILD_ERROR"), bad.getMessage());

        // The first oracle call parses fresh, and the identical call after it should come from
        // cache, giving records with fromCache 0 and then 1.
        String oracle = parserService.parseAndRecord(sql, "oracle", "/api/list", "user1");
        assertEquals(parserService.parse(sql, "oracle"), oracle);
        assertEquals(oracle, parserService.parseAndRecord(sql, "oracle", "/api/list", "user1"));
        // The same SQL for postgresql has a different cache key, so it is parsed anew and its text
        // must differ from the oracle one.
        String pg = parserService.parseAndRecord(sql, "postgresql", "/api/list", "user1");
        assertEquals(parserService.parse(sql, "postgresql"), pg);
        assertNotEquals(oracle, pg);

        // Records arrive in publish order: oracle fresh, oracle cached, postgresql fresh. The
        // plain parse calls above publish nothing, or the final null check would fail.
        SqlParserRecordDto first = receive();
        assertEquals(0, first.getFromCache());
        assertEquals(sql, first.getMysql());
        assertEquals(oracle, first.getParserSql());
        assertEquals("oracle", first.getDatabaseType());
        assertEquals("/api/list", first.getRequestURL());
        assertEquals("user1", first.getCreateUser());
        SqlParserRecordDto second = receive();
        assertEquals(1, second.getFromCache());
        assertEquals(oracle, second.getParserSql());
        SqlParserRecordDto third = receive();
        assertEquals(0, third.getFromCache());
        assertEquals(pg, third.getParserSql());
        assertEquals("postgresql", third.getDatabaseType());
        // the two failed calls published nothing
        assertNull(rabbitTemplate.receiveAndConvert(QUEUE, 500));
    }

    private SqlParserRecordDto receive() {
        // Waits up to five seconds. A timeout returns null, which fails the instanceof check with
        // the message "null".
        Object record = rabbitTemplate.receiveAndConvert(QUEUE, 5000);
        assertTrue(record instanceof SqlParserRecordDto, String.valueOf(record));
        return (SqlParserRecordDto) record;
    }
}
