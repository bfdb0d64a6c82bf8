/*
 * Serializable holder for a QQ user-info response: return code and message, nickname, gender,
 * province, city, year, constellation, several figureurl fields, and VIP, yellow VIP and level
 * values, with field names kept as they stand.
 */
package com.melvira.paper.qq;

import java.io.Serializable;

public class QqUserInfo implements Serializable {

    public int ret;
    public String msg;
    public int is_lost;
    public String nickname;
    public String gender;
    public String province;
    public String city;
    public String year;
    public String constellation;
    public String figureurl;
    public String figureurl_1;
    public String figureurl_2;
    public String figureurl_qq_1;
    public String figureurl_qq_2;
    public String figureurl_qq;
    public int figureurl_type;
    public int is_yellow_vip;
    public int vip;
    public int yellow_vip_level;
    public int level;
    public int is_yellow_year_vip;
    public int gender_type;
}
