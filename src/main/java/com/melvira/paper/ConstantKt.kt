@file:JvmName("ConstantKt")

package com.melvira.paper

/**
 * 接口成功返回code
 */
const val REQUEST_SUCCESS: Int = 10000
/**
 *  TODO 微信appid
 */
const val WX_APP_ID = "YOUR_WX_APP_ID"

/**
 *  TODO qq appid
 */
const val QQ_APP_ID = "YOUR_QQ_APP_ID"
