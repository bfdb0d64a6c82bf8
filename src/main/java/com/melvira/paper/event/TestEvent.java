/*
 * Event carrying one message string, readable through the field or getMsg().
 */
package com.melvira.paper.event;

import java.io.Serializable;

/**
 * 测试事件
 */
public class TestEvent implements Serializable {
    public String msg;

    public TestEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
