/*
 * Serializable holder for a QQ login response: return code and message, openid, access and pay
 * tokens, expiry values, pf fields, timing costs and proxy fields.
 */
package com.melvira.paper.qq;

import java.io.Serializable;

public class QqLoginResult implements Serializable {

    public int ret;
    public String openid;
    public String access_token;
    public String pay_token;
    public String expires_in;
    public String pf;
    public String pfkey;
    public String code;
    public String msg;
    public int login_cost;
    public long query_authority_cost;
    public int authority_cost;
    public long expires_time;
    public String proxy_code;
    public int proxy_expires_in;
}
