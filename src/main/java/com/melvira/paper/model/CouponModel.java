/*
 * Holds one coupon: id, expiry, name, description, amount and unit as strings, and couponType as
 * an int.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponModel implements Serializable {

    public String id;
    public String expirationTime;//到期时间
    public String couponName; //优惠券名称
    public String couponDesc;//优惠券描述
    public String coupon;//优惠券额度
    public String unit;//单位
    public int couponType;

}
