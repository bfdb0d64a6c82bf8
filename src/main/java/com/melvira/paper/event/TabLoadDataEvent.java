/*
 * Event payload holding one int tabIndex, passed in through its only constructor.
 */
package com.melvira.paper.event;

import java.io.Serializable;

/**
 * 重新加载子Fragment界面
 */
public class TabLoadDataEvent implements Serializable {
    public int tabIndex;

    public TabLoadDataEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
