/*
 * Login reply; its ppu string is appended to the upload URL as the PPU query parameter.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 登录返回信息
 */
public class LoginModel implements Serializable {

    public UserModel user;
    public String ppu;

    public boolean newborn;
    public String openid;
    public String unionid;

}
