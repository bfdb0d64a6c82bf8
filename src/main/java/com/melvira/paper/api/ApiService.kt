/*
 * Declares the backend's HTTP endpoints as Retrofit methods. Most are suspend functions that post
 * form-encoded fields and return a BaseResponse wrapped around a model bean. Retrofit builds each
 * request from the annotations. A path that starts with a slash resolves against the host root of
 * the base URL, while paper/upload resolves relative to the base URL's path. Paged lists take a
 * pageNum field, and the payment calls send source as app unless told otherwise. File transfer
 * differs: the upload is multipart, and the download is a streamed GET to a full URL that returns
 * a Call the caller must execute or enqueue.
 */
package com.melvira.paper.api

import com.melvira.paper.model.BaseResponse
import com.melvira.paper.model.CheckListBean
import com.melvira.paper.model.MainBean
import com.melvira.paper.model.ModifyListBean
import com.melvira.paper.model.OrderBean
import com.melvira.paper.model.OrderHistoryListBean
import com.melvira.paper.model.OrderResutlBean
import com.melvira.paper.model.PersonInfo
import com.melvira.paper.model.ReduceBean
import com.melvira.paper.model.ReduceTempData
import com.melvira.paper.model.SubmitPaperBean
import com.melvira.paper.model.UpdateInfoBean
import com.melvira.paper.model.UploadFileBean
import com.melvira.paper.model.UserLoginInfo

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/user/login")
    suspend fun loginWechat(
        @Field("type") type: String,
        @Field("code") code: String
    ): BaseResponse<UserLoginInfo>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/user/login")
    suspend fun loginQQ(
        @Field("type") type: String,
        @Field("access_token") accessToken: String,
        @Query("openid") openId: String
    ): BaseResponse<UserLoginInfo>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/user/login")
    suspend fun loginPhone(
        @Field("type") type: String,
        @Field("mobile") phone: String,
        @Field("code") code: String
    ): BaseResponse<UserLoginInfo>

    /**
     * 上传文件
     */
    @Multipart
    @POST("paper/upload")
    suspend fun uploadFile(@Part file: MultipartBody.Part): BaseResponse<UploadFileBean>

    /**
     * 主页接口
     */
    @FormUrlEncoded
    @POST("/home")
    suspend fun getHomeInfo(@Field("pageNum") pageNum: Int): BaseResponse<MainBean>

    /**
     * 我的信息
     */
    @POST("/mine/home")
    suspend fun getPersonInfo(): BaseResponse<PersonInfo>

    /**
     * 提交检测接口
     */
    @FormUrlEncoded
    @POST("/paper/submitTask")
    suspend fun submitPaperByCheck(
        @Field("title") title: String,
        @Field("author") author: String,
        @Field("content") content: String,
        @Field("fileId") fileId: String?
    ): BaseResponse<SubmitPaperBean>

    /**
     * 提交降重接口
     */
    @FormUrlEncoded
    @POST("/reduce/submitReduce")
    suspend fun submitPaperByReduce(
        @Field("title") title: String,
        @Field("author") author: String,
        @Field("content") content: String,
        @Field("fileId") fileId: String?
    ): BaseResponse<ReduceBean>

    /**
     * 升级
     */
    @FormUrlEncoded
    @POST("/version/upgrade")
    suspend fun upgradeApk(
        @Field("os") os: String,
        @Field("appv") appv: String
    ): BaseResponse<UpdateInfoBean>


    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("/user/sendcode")
    suspend fun getValidCode(@Field("mobile") phone: String)

    /**
     * 请求支付订单
     */
    @FormUrlEncoded
    @POST("/pay/order")
    suspend fun requestOrder(
        @Field("channel") channel: String,
        @Field("orderId") orderId: String,
        @Field("source") source: String = "app"
    ): BaseResponse<OrderBean>

    /**
     * 请求支付结果
     */
    @FormUrlEncoded
    @POST("/pay/success")
    suspend fun requestOrderResult(
        @Field("channel") channel: String,
        @Field("orderId") orderId: String,
        @Field("source") source: String = "app"
    ): BaseResponse<OrderResutlBean>

    /**
     * 意见反馈
     */
    @FormUrlEncoded
    @POST("/user/feedback")
    suspend fun submitFeedback(
        @Field("content") content: String,
        @Field("contact") contact: String
    ): BaseResponse<String>

    /**
     * 获取检测报告列表
     */
    @FormUrlEncoded
    @POST("/paper/checkList")
    suspend fun getCheckList(
        @Field("pageNum") pageNum: Int
    ): BaseResponse<CheckListBean>

    /**
     * 获取改写文档列表
     */
    @FormUrlEncoded
    @POST("/paper/modifyList")
    suspend fun getModifyList(
        @Field("pageNum") pageNum: Int
    ): BaseResponse<ModifyListBean>

    /**
     * 发送检测报告至邮箱
     */
    @FormUrlEncoded
    @POST("/paper/sendReport")
    suspend fun sendReport(
        @Field("email") email: String,
        @Field("orderId") orderId: String
    ): BaseResponse<String>


    /**
     * 下载文件
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>


    /**
     * 查重历史记录
     */
    @FormUrlEncoded
    @POST("/order/history")
    suspend fun getOrderHistory(
        @Field("pageNum") pageNum: Int,
        @Field("status") status: Int
    ): BaseResponse<OrderHistoryListBean>

    /**
     * 获取临时报告下载地址
     */
    @FormUrlEncoded
    @POST("/paper/tempReport")
    suspend fun getDownloadUrl(@Field("orderId") orderId: String): BaseResponse<ReduceTempData>

    /**
     * 获取降重详情
     */
    @FormUrlEncoded
    @POST("/reduce/getInfo")
    suspend fun getReduceInfo(
        @Field("orderId") orderId: String
    ): BaseResponse<ReduceBean>
}
