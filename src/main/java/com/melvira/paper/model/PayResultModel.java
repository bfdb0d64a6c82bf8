/*
 * Payment reply: an int channel; nonce, parterId, prepay, package, sign type, appid, timestamp and
 * signature strings; a codeUrl; and payInfoStr with payOrderid.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 支付接口返回的参数
 */
public class PayResultModel implements Serializable {

    public int channel;

    public String nonceStr;
    public String parterId;//商户
    public String prePayId;//预支付
    public String wxPackage;
    public String signType;
    public String appid;
    public String timeStamp;
    public String paySign;

    public String codeUrl;

    public String payInfoStr;
    public String payOrderid;

}
