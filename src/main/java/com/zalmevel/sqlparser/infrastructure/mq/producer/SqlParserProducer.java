/*
 * Publishes SQL parse records to a durable RabbitMQ queue and registers the queue and a
 * Java-serialization converter as beans; send is the method callers use to publish.
 */
package com.zalmevel.sqlparser.infrastructure.mq.producer;

import com.zalmevel.sqlparser.infrastructure.mq.dto.SqlParserRecordDto;

import java.util.Collections;

import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * <p>SqlParserProducer</p>
 * <p>将sql解析记录发送到RabbitMQ队列；队列在第一次发送时才声明（不连接则不需要broker）</p>
 *
 */
@Component
public class SqlParserProducer {

    public static final String SQL_PARSER_RECORD_QUEUE = "sqlparser.record";

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Static, so Spring can create this bean without first building the component; durable true
     * keeps the queue across broker restarts.
     */
    @Bean
    public static Queue sqlParserRecordQueue() {
        return new Queue(SQL_PARSER_RECORD_QUEUE, true);
    }

    /**
     * Java序列化，反序列化只允许 SqlParserRecordDto（spring-amqp 默认拒绝所有类）
     */
    @Bean
    public static MessageConverter sqlParserRecordMessageConverter() {
        SimpleMessageConverter converter = new SimpleMessageConverter();
        // Only this exact class name is listed, so deserializing any other serialized type from a
        // message is refused.
        converter.setAllowedListPatterns(Collections.singletonList(SqlParserRecordDto.class.getName()));
        return converter;
    }

    public void send(SqlParserRecordDto sqlParserRecordDto) {
        // The queue name is used as routing key, so with the template's default exchange the
        // record lands in sqlparser.record.
        rabbitTemplate.convertAndSend(SQL_PARSER_RECORD_QUEUE, sqlParserRecordDto);
    }
}
