/*
 * Fetches a download URL for an order, retries while it is not ready, then downloads the document
 * and reports progress through LiveData. requestDownloadUrl queries the repository on the IO
 * dispatcher, stores the returned title and URL, then calls download. download resolves the
 * document type and local path on IO and passes them to the repository with a listener that
 * publishes the final status and file path.
 */
package com.melvira.paper.ui.document

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.SimpleLoadStatus
import com.melvira.paper.common.getDocumentType
import com.melvira.paper.common.getDownloadFilePath
import com.melvira.paper.model.ResultBean
import com.melvira.paper.repository.DownloadListener
import com.melvira.paper.ui.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentPreviewViewModel(private val repository: DocumentPreviewRepository) : BaseViewModel() {


    companion object {
        const val TAG = "DocumentPreview"
    }

    /**
     * It is never reset, so the three retries are counted across all calls on this instance.
     */
    private var mRetryCount = 0

    val mFilePath = MutableLiveData<String>()
    /**
     * Holds this default until a successful response replaces it.
     */
    var mName: String =  "示例平台用户报告"
    var mUrl: String = ""
    val mLoadStatus = MutableLiveData<SimpleLoadStatus>()

    fun requestDownloadUrl(orderId: String){
        viewModelScope.launch(Dispatchers.Main) {
            mLoadStatus.value = SimpleLoadStatus.LOADING
            val result = withContext(Dispatchers.IO){
                repository.getDownloadUrl(orderId)
            }
            // Any failure result or any state other than 1 falls to the retry branch.
            if(result is ResultBean.Success && result.data.state == 1){
                mName = result.data.title
                mUrl = result.data.url
                download(result.data.title, result.data.url)
            }else{
                // The URL is not ready yet: try again up to 3 times, 2 seconds apart
                if(mRetryCount < 3){
                    mRetryCount ++
                    delay(2000)
                    // Launches a fresh coroutine that sets LOADING again. With every attempt
                    // failing, there are four requests in all and about 6 seconds of delay before
                    // ERROR.
                    requestDownloadUrl(orderId)
                }else{
                    mLoadStatus.value = SimpleLoadStatus.ERROR
                }
            }
        }
    }

    private suspend fun download(fileName: String, url: String){
        Log.d(TAG, "fileName=$fileName")
        val listener = object : DownloadListener{
            override fun onFailure(error: String) {
                mLoadStatus.value = SimpleLoadStatus.ERROR
            }

            override fun onBegin() {
            }

            override fun onProgress(percent: String) {
            }

            // COMPLETE is set before the path, so observers of both see COMPLETE first.
            override fun onFinish(path: String) {
                mLoadStatus.value = SimpleLoadStatus.COMPLETE
                mFilePath.value = path
            }
        }
        withContext(Dispatchers.IO){
            // An unrecognised URL downloads nothing and sets ERROR; postValue because this runs
            // on the IO thread.
            val type =
                getDocumentType(url)
                    ?: return@withContext mLoadStatus.postValue(SimpleLoadStatus.ERROR)
            val filePath = getDownloadFilePath(
                fileName,
                type
            )
            Log.d(TAG, "filePath:$filePath")
            repository.downloadDocument(filePath, url, listener)
        }
    }
}
