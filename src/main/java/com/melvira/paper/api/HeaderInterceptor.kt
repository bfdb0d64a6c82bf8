/*
 * Adds device and session headers to every outgoing request, reading a fresh map from
 * ParamUtils.getParams each time.
 */
package com.melvira.paper.api

import com.melvira.paper.common.ParamUtils

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val params = ParamUtils.getParams()
        val requestBuilder = chain.request().newBuilder()
        // A key missing from the map adds no header. Lookups are case-sensitive, so PPU and Cookie
        // must match that exact case.
        params["os"]?.let { requestBuilder.addHeader("os", it) }
        params["imei"]?.let { requestBuilder.addHeader("imei", it) }
        params["appv"]?.let { requestBuilder.addHeader("appv", it) }
        params["osv"]?.let { requestBuilder.addHeader("osv", it) }
        params["model"]?.let { requestBuilder.addHeader("model", it) }
        params["pua"]?.let { requestBuilder.addHeader("pua", it) }
        params["PPU"]?.let { requestBuilder.addHeader("PPU", it) }
        params["Cookie"]?.let {  requestBuilder.addHeader("Cookie", it)}
        return chain.proceed(requestBuilder.build())
    }
}
