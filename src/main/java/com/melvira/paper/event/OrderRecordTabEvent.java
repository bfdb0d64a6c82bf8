/*
 * Event payload holding a single int type, given to its constructor.
 */
package com.melvira.paper.event;

import java.io.Serializable;

public class OrderRecordTabEvent implements Serializable {
    public int type;

    public OrderRecordTabEvent(int type) {
        this.type = type;
    }
}
