/*
 * Event payload holding a single int type, set by its constructor.
 */
package com.melvira.paper.event;

import java.io.Serializable;

public class DocTypeEvent implements Serializable {
    public int type;

    public DocTypeEvent(int type) {
        this.type = type;
    }
}
