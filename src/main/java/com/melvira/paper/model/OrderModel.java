/*
 * One order row: identifiers, title, author, a type with its color, an int status, and both price
 * and the discounted realpay as strings.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 订单信息
 */
public class OrderModel implements Serializable {

    public String orderId;
    public String orderIdStr;
    public String title;
    public String jump;
    public String type;
    public int status;
    public String price;//￥的价钱
    public String createTime;
    public String realpay;//优惠后的钱
    public String author;
    public String typeColor;

}
