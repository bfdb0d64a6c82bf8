package com.melvira.paper.event;

import java.io.Serializable;

/**
 * 支付成功
 */
public class PaySucceedEvent implements Serializable {
}
