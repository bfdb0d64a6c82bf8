/*
 * Profile-screen data: the user, plus two lists of entries that each pair a title, a jump target
 * and a title color with an icon or an image.
 */
package com.melvira.paper.model;

import java.io.Serializable;
import java.util.List;

/**
 * 个人信息页数据
 */
public class MineHomeModel implements Serializable {

    public UserModel userInfo;
    public List<MineItem1Model> serviceData;
    public List<MineItem2Model> listData;


    /**
     * Unlike MineItem2Model, this entry also carries an int redPoint.
     */
    public static class MineItem1Model implements Serializable {

        public String icon;
        public String title;
        public String jump;
        public String titleColor;
        public int redPoint;

    }

    public static class MineItem2Model implements Serializable {

        public String image;
        public String title;
        public String jump;
        public String titleColor;

    }

}
