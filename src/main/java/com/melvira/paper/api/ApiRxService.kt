/*
 * Posts email and orderId form fields to /paper/sendReport and returns an RxJava Observable, where
 * the coroutine-based service's sendReport returns the response directly.
 */
package com.melvira.paper.api

import com.melvira.paper.model.BaseResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiRxService {
    @FormUrlEncoded
    @POST("/paper/sendReport")
    fun sendReportSync(@Field("email") email: String, @Field("orderId") orderId: String): Observable<BaseResponse<String>>
}
