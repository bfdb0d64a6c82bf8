/*
 * Carries two integer flags, isbanner and iscover, from a cover response.
 */
package com.melvira.paper.model;

import java.io.Serializable;

/**
 * 请求返回的封面信息
 */
public class CoverModel implements Serializable {

    public int isbanner;
    public int iscover;

}
