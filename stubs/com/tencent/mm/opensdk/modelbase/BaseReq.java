/* Stand-in for the WeChat OpenSDK, which can't be had here (see openapi/WXAPIFactory.java). */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
