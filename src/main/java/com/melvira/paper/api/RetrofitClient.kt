/*
 * A singleton that lazily creates both API services on first access, against one base URL, with
 * HeaderInterceptor attached to each client.
 */
package com.melvira.paper.api

import okhttp3.OkHttpClient

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient : BaseRetrofitClient() {
    private const val BASE_URL: String  = "https://api.service.example"

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.addInterceptor(HeaderInterceptor())
    }

    val apiRxService: ApiRxService by lazy {
        // Uses Gson with an RxJava 2 adapter, so the shared Moshi adapters do not apply here.
        getService(ApiRxService::class.java, BASE_URL, GsonConverterFactory.create(), RxJava2CallAdapterFactory.create())
    }

    val apiService: ApiService by lazy {
        getService(ApiService::class.java, BASE_URL)
    }

}
