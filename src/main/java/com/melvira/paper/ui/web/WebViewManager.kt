/*
 * Writes the app's request parameters as cookies for one domain, so pages loaded after syncCookie
 * receive them, and offers a call that clears every cookie.
 */
package com.melvira.paper.ui.web

import com.melvira.paper.common.ParamUtils
import com.tencent.smtt.sdk.CookieManager

object WebViewManager {
    private const val DOMAIN = ".webapp.example"

    /**
     * 同步cookie
     */
    fun syncCookie() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Session cookies are cleared first and then the same seven cookies are written again on
        // each call.
        cookieManager.removeSessionCookie()
        ParamUtils.getParams().let {
            // A key missing from the map is written as the text "null", for example "os=null".
            cookieManager.setCookie(DOMAIN, "os=" + it["os"])
            cookieManager.setCookie(DOMAIN, "imei=" + it["imei"])
            cookieManager.setCookie(DOMAIN, "appv=" + it["appv"])
            cookieManager.setCookie(DOMAIN, "osv=" + it["osv"])
            cookieManager.setCookie(DOMAIN, "model=" + it["model"])
            cookieManager.setCookie(DOMAIN, "pua=" + it["pua"])
            cookieManager.setCookie(DOMAIN, "PPU=" + it["PPU"])
        }
        cookieManager.flush()
    }

    /**
     * 移除所有cookie
     */
    @SuppressWarnings("deprecation")
    fun removeCookie() {
        CookieManager.getInstance().removeAllCookie()
    }
}
