/*
 * Home-screen data: TopModel entries pair an image URL with a jump string, and HomeItemModel
 * entries wrap a PaperModel with a type string, plus lastPage.
 */
package com.melvira.paper.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页数据
 */
public class HomeModel implements Serializable {

    public List<TopModel> topData;
    public List<HomeItemModel> listData;
    public boolean lastPage;

    public static class TopModel implements Serializable{

        public String jump;
        public String imageUrl;

    }

    public static class HomeItemModel implements Serializable{

        public String type;
        public PaperModel data;

    }

}
