package com.melvira.paper.event;

import java.io.Serializable;

/**
 * 登录成功事件
 */
public class LoginSucceedEvent implements Serializable {
}
