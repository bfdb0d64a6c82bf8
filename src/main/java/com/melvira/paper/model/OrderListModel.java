/*
 * Holds a page of OrderModel entries with a lastPage flag.
 */
package com.melvira.paper.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单
 */
public class OrderListModel implements Serializable {

    public boolean lastPage;
    public List<OrderModel> listData;

}
