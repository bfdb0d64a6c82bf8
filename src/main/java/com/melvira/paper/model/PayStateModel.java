/*
 * Serializable holder pairing an order id with an integer payment state.
 */
package com.melvira.paper.model;

import java.io.Serializable;

public class PayStateModel implements Serializable {

    public int state;
    public String orderId;
}
