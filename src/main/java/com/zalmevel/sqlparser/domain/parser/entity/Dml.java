package com.zalmevel.sqlparser.domain.parser.entity;

/**
 * <p>Dml</p>
 * <p>抽象类型:抽象数据操作语言</p>
 * <p>具体类型:Insert 语句、Update 语句、Delete 语句、Select 语句、Truncate 语句</p>
 * <p></p>
 * SQL ： Structured Query Language - 结构化查询语言，用于操作关系型数据库的一种语言！SQL 分为三类：
 * DDL ： Data Definition Language - 数据定义语言，用于定义和操作模式（对象组织结构）以及模式对象，如：CREATE TABLE, ALTER TABLE，DROP TABLE 等。
 * DML ： Data Manipulation Language - 数据操作语言，用于操作数据库表中的数据，如 INSERT、UPDATE、DELETE、SELECT
 * DCL ： Data Control Language - 数据控制语言，用于控制用户权限，如 GRANT、REVOKE
 */
public interface Dml {

    /**
     * 根据每个对象的字段拼接转换成mysql的SQL
     * @return sql语句
     */
    String toSql();
}
