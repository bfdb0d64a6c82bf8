/*
 * Builds Retrofit service proxies. Each getService call creates a new OkHttpClient through
 * getClient, which adds basic request logging and a ten-second connect timeout. It then lets the
 * subclass's handleBuilder add more before building. The two-argument getService decodes JSON with
 * the shared Moshi instance. The four-argument form uses the caller's converter and call adapter
 * instead.
 */
package com.melvira.paper.api

import com.melvira.paper.model.parser.MainBeanAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

abstract class BaseRetrofitClient {

    companion object {
        //设置超时时间
        private const val TIME_OUT = 10L
    }

    /**
     * MainBeanAdapter is added before the reflective Kotlin factory, so Moshi consults it first
     * for the types it handles.
     */
    private val moshi = Moshi.Builder()
        .add(MainBeanAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    private fun getClient(): OkHttpClient {

        val httpClientBuilder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        httpClientBuilder.addInterceptor(loggingInterceptor).connectTimeout(TIME_OUT, TimeUnit.SECONDS)
        // handleBuilder runs after logging is attached, so subclass interceptors come later in the
        // chain.
        handleBuilder(httpClientBuilder)
        return httpClientBuilder.build()
    }

    /**
     * 获取对应的Service
     */
    fun <T> getService(serviceClass: Class<T>, baseUrl: String): T {
        val retrofit = Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .baseUrl(baseUrl)
            .build()

        return retrofit.create(serviceClass)
    }

    fun <T> getService(
        serviceClass: Class<T>,
        baseUrl: String,
        factory: Converter.Factory,
        callFactory: CallAdapter.Factory
    ): T {
        val retrofit = Retrofit.Builder()
            .client(getClient())
            .addCallAdapterFactory(callFactory)
            .addConverterFactory(factory)
            .baseUrl(baseUrl)
            .build()

        return retrofit.create(serviceClass)
    }

    /**
     * 对Builder进行一些配置,比如下log拦截器，Authenticator，cookieJar等
     */
    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)
}
