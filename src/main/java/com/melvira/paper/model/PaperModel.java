/*
 * One paper entry, used directly in PaperListModel and wrapped in HomeModel items; similarity is a
 * string, while type and status are ints.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 首页 - 单个 item 数据；论文查重/论文降重
 */
public class PaperModel implements Serializable {

    public String orderId;
    public String orderIdStr;
    public String title;
    public String imageUrl;
    public String author;
    public String similarity;

    /**
     * 论文类型
     */
    public int type;

    /**
     * 论文状态
     */
    public int status;

    public String jump;
    public String createTime;//创建时间

}
