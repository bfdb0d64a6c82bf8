/*
 * Serializable holder of a numeric code, a data string and a message.
 */
package com.melvira.paper.net;

import java.io.Serializable;

public class DataResult implements Serializable {
    public int code;
    public String data;
    public String msg;
}
