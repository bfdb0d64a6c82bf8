/*
 * Event with a public code string; no constructor sets it, so it starts null.
 */
package com.melvira.paper.event;

import java.io.Serializable;

public class WxLoginEvent implements Serializable {
    public String code;
}
