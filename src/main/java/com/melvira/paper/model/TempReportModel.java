/*
 * Holds an int state together with a report url and title.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 暂时报告
 */
public class TempReportModel implements Serializable {

    public int state;
    public String url;
    public String title;

}
