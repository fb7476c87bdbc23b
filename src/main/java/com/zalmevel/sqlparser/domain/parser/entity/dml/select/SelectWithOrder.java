/*
 * Pairs a select statement's SQL, with its order by removed, with the removed ordering as
 * MyBatis-Plus OrderItem entries; both fields stay null until set.
 */
package com.zalmevel.sqlparser.domain.parser.entity.dml.select;

import com.baomidou.mybatisplus.core.metadata.OrderItem;

import java.util.List;

/**
 * 去掉 order by 之后的 select 语句，以及拆出来的排序项
 */
public class SelectWithOrder {

    private String sqlWithOutOrder;

    private List<OrderItem> orderItems;

    public String getSqlWithOutOrder() {
        return sqlWithOutOrder;
    }

    public void setSqlWithOutOrder(String sqlWithOutOrder) {
        this.sqlWithOutOrder = sqlWithOutOrder;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
