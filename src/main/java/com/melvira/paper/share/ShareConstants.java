/*
 * Holds shared string keys for share broadcasts: the request action with its extra key, and result
 * actions.
 */
package com.melvira.paper.share;

public class ShareConstants {
    /**
     * sendShareRequestSendBroadcast stores the share data under this key, so readers must use this
     * constant.
     */
    public static final String BROADCAST_KEY_SHARE_BEAN = "BORADCAST_KEY_SHARE_BEAN";

    /**
     * This is the action that sendShareRequestSendBroadcast sets on its intent.
     */
    public static final String ACTION_SHARE_REQUEST_SEND = "ACTION_SHARE_REQUEST_SEND";

    /**
     * 微信分享成功广播
     */
    @SuppressWarnings("unused")
    public static final String ACTION_WX_SHARE_RESULT_SUCCESS = "ACTION_WX_SHARE_RESULT_SUCCESS";

    /**
     * 微信分享取消广播
     */
    @SuppressWarnings("unused")
    public static final String ACTION_WX_SHARE_RESULT_CANCEL = "ACTION_WX_SHARE_RESULT_CANCEL";

    /**
     * 微信分享出错广播
     */
    @SuppressWarnings("unused")
    public static final String ACTION_WX_SHARE_RESULT_ERROR = "ACTION_WX_SHARE_RESULT_ERROR";

    @SuppressWarnings("unused")
    public static final String ACTION_GLOABL_SHARE_SUCCESS = "ACTION_GLOABL_SHARE_SUCCESS";
}
