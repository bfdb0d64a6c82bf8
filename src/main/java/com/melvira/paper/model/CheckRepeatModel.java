/*
 * Order returned by the check submission and nested as orderInfo in the reduce reply; payed picks
 * the success screen, otherwise orderId, payAmount, costAmount, productName and type go to
 * PayActivity.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 论文查重
 */
public class CheckRepeatModel implements Serializable {

    public String orderId;
    public String orderIdStr;
    public String orderDesc;
    public String title;
    public String author;
    public String realPay;
    public String createTime;

    public String unit;
    public String payAmount;
    public String costAmount;
    public String productDesc;
    public String couponDesc;

    public boolean payed;
    public String productId;
    public String productName;

    public int type;

}
