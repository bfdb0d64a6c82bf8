package com.melvira.paper.common

import app.util.DeviceInfo
import com.melvira.paper.App

/**
 * Device and session values sent as request headers and web cookies, the ones the Java client sends
 * (app.net.HttpClient); PPU is the stored login ("user_ppu"), also after a restart.
 */
object ParamUtils {

    private val mUserPPu by Preference("user_ppu", "")

    private var mParams: Map<String, String?>? = null

    fun getParams(): Map<String, String?> = mParams ?: setParams()

    fun setParams(): Map<String, String?> {
        val context = App.CONTEXT
        val ppu = mUserPPu
        val params = linkedMapOf(
            "os" to "android",
            "imei" to DeviceInfo.getImei(context),
            "appv" to DeviceInfo.getAppVersion(context),
            "osv" to DeviceInfo.getOsVersion(),
            "model" to DeviceInfo.getDeviceModel(),
            "pua" to "ppaper",
            "PPU" to ppu,
            "Cookie" to if (ppu.isEmpty()) "" else "PPU=$ppu"
        )
        mParams = params
        return params
    }

    fun clearParams() {
        mParams = null
    }
}
