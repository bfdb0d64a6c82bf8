/*
 * Holds a list of PaperModel entries, the same item type that home items wrap, plus lastPage.
 */
package com.melvira.paper.model;

import java.io.Serializable;
import java.util.List;

/**
 * 历史论文查重或降重
 */
public class PaperListModel implements Serializable {

    public List<PaperModel> listData;
    public boolean lastPage;

}
