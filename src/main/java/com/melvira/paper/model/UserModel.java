/*
 * User profile fields: registrationtime and lastlogintime are longs, status is a boolean, and
 * count, number, authType and gender are ints.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserModel implements Serializable {

    public String id;
    public String name;
    public String avatar;
    public int count;
    public long registrationtime;
    public long lastlogintime;
    public boolean status;
    public int number;
    public int authType;
    public String phonenumber;

    public int gender;

}
