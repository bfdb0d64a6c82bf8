/*
 * ARouter provider exposing the WeChat API handle and the shared QQ login listener.
 */
package com.melvira.paper.service.tencent

import com.alibaba.android.arouter.facade.template.IProvider
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener

interface ITencentService : IProvider {

    fun getWxApi(): IWXAPI

    fun getQQLoginListener(): IUiListener
}
