package com.melvira.paper.event;

import java.io.Serializable;

/**
 * 取消订单
 */
public class OrderCancelEvent implements Serializable {
}
