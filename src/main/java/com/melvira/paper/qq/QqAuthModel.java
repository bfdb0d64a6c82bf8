/*
 * Serializable holder for a QQ login's openid, access token, expiry and code, plus a nickname and
 * head image URL.
 */
package com.melvira.paper.qq;

import java.io.Serializable;

public class QqAuthModel implements Serializable {
    public String openid;
    public String access_token;
    public String expires_in;
    public String code;

    public String nickname;
    public String headUrl;
}
