/*
 * Reduce reply; a null orderInfo stops the submit flow, otherwise its payed flag picks the next
 * screen.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 论文降重
 */
public class ReduceRepeatModel implements Serializable {

    public CheckRepeatModel orderInfo;

    public String paperId;
    public String author;
    public String title;
    public String price;
    public int wordCount;

}
