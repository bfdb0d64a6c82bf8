package com.melvira.paper.event;

import java.io.Serializable;

/**
 * 退出登录事件
 */
public class LogoutEvent implements Serializable {
}
