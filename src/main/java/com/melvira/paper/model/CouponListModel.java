/*
 * Holds a list of CouponModel entries plus a lastPage flag.
 */
package com.melvira.paper.model;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券
 */
public class CouponListModel implements Serializable {

    public List<CouponModel> listData;
    public boolean lastPage;

}
