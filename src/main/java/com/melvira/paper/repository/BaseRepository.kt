/*
 * Gives repositories helpers around network calls. apiCall simply runs the call, safeApiCall turns
 * any thrown exception into an Error result, and executeResponse maps a BaseResponse to Success or
 * Error, running optional hooks first. downloadFile runs a blocking Retrofit call, streams the
 * body into a file, and reports begin, progress, finish or failure to the listener on the Main
 * dispatcher. No state is kept between calls.
 */
package com.melvira.paper.repository

import com.melvira.paper.REQUEST_SUCCESS
import com.melvira.paper.model.BaseResponse
import com.melvira.paper.model.ResultBean
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call

open class BaseRepository {

    // 基础请求方法（返回完整响应）
    suspend fun <T : Any> apiCall(call: suspend () -> BaseResponse<T>): BaseResponse<T> {
        return call()
    }

    // 带异常捕获的请求
    suspend fun <T : Any> safeApiCall(
        errorMessage: String = "网络错误",
        call: suspend () -> ResultBean<T>
    ): ResultBean<T> {
        // The original exception is kept as the cause of the IOException that carries the caller's
        // message.
        return try {
            call()
        } catch (e: Exception) {
            ResultBean.Error(IOException(errorMessage, e))
        }
    }

    /**
     * 结果解析逻辑，直接处理 BaseResponse
     */
    suspend fun <T : Any> executeResponse(
        response: BaseResponse<T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): ResultBean<T> = coroutineScope {
        // Both checks must pass, so a success code with null data still gives Error with the
        // server's msg.
        if (response.code == REQUEST_SUCCESS && response.data != null) {
            // The hook runs inside coroutineScope, so the result is returned only after any child
            // coroutines it launches complete.
            successBlock?.invoke(this)
            ResultBean.Success(response.data)
        } else {
            errorBlock?.invoke(this)
            ResultBean.Error(IOException(response.msg))
        }
    }

    // 文件下载方法
    suspend fun downloadFile(saveFile: File, call: Call<ResponseBody>, listener: DownloadListener) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            withContext(Dispatchers.Main) {
                listener.onBegin()
            }
            // This is a synchronous call that blocks the current thread, and a transport failure
            // throws the IOException caught below.
            val response = call.execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                try {
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(saveFile)
                    val total = body.contentLength()
                    var current: Long = 0
                    var progress = 0
                    val buffer = ByteArray(1024)
                    var read = inputStream.read(buffer)
                    while (read != -1) {
                        outputStream.write(buffer, 0, read)
                        current += read
                        // The percent is an integer and is reported only when it rises, so with
                        // total 2048 the two 1 KB reads send "50%" and then "100%".
                        val percent = (100 * current / total).toInt()
                        if (percent > progress) {
                            progress = percent
                            withContext(Dispatchers.Main) {
                                listener.onProgress("$progress%")
                            }
                        }
                        read = inputStream.read(buffer)
                    }
                    withContext(Dispatchers.Main) {
                        listener.onFinish(saveFile.absolutePath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        listener.onFailure("下载文件失败")
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    // For a non-success status or an empty body, the error body text is sent,
                    // falling back to the HTTP status message.
                    listener.onFailure(response.errorBody()?.string() ?: response.message())
                }
            }
        } catch (e: IOException) {
            // A request that fails before any response, such as no network or a timeout, is
            // reported as a failure too.
            withContext(Dispatchers.Main) {
                listener.onFailure("下载文件失败")
            }
        } finally {
            // The streams are closed on every path, including after a failure.
            inputStream?.close()
            outputStream?.close()
        }
    }

}
