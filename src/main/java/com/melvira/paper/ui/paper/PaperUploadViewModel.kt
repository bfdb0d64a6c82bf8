/*
 * Copies a user-picked document into the app's external documents folder, uploads it as a
 * multipart form, then submits it for either a check or a reduce job. Progress and buttons reach
 * the screen as UiModel snapshots on uiState, and results go to uploadFileLiveData,
 * checkFileLiveData or reduceFileLiveData. The methods share mFileName and mUploadFileBean, so
 * saveFile must run before upLoadFile, and upLoadFile must succeed before submitFile has a real
 * fileId. Without that fileId, the submit sends "0".
 */
package com.melvira.paper.ui.paper

import android.os.Environment
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvira.paper.App
import com.melvira.paper.R
import com.melvira.paper.common.RegexUtils
import com.melvira.paper.model.ReduceBean
import com.melvira.paper.model.ResultBean
import com.melvira.paper.model.SubmitPaperBean
import com.melvira.paper.model.UploadFileBean
import com.melvira.paper.ui.base.BaseViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PaperUploadViewModel(private val repository: PaperUploadRepository) : BaseViewModel() {
    private val _uiState = MutableLiveData<UiModel>()
    private val _mUploadFileLiveData = MutableLiveData<UploadFileBean>()
    private val _mCheckFileLiveData = MutableLiveData<SubmitPaperBean>()
    val reduceFileLiveData = MutableLiveData<ReduceBean>()
    var mUploadFileBean: UploadFileBean? = null
    /**
     * The path ends with a separator, so filePath + mFileName gives the full path of the local
     * copy used by saving, uploading and deleting.
     */
    private val filePath =
        App.CONTEXT.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.path
            .plus(File.separator)
    private var mFileName: String? = null
    var mFilterFileName: MutableLiveData<String> = MutableLiveData()
    private var isCheckModel = true


    val uiState: LiveData<UiModel>
        get() = _uiState

    val uploadFileLiveData: LiveData<UploadFileBean>
        get() = _mUploadFileLiveData

    val checkFileLiveData: LiveData<SubmitPaperBean>
        get() = _mCheckFileLiveData

    fun saveFile(inputStream: InputStream?, fileName: String) {
        viewModelScope.launch {
            emitArticleUiState(showLoading = true, showSelectBtn = true)
            val isReady = withContext(Dispatchers.IO) {
                try {
                    // The filtered name is the one stored and posted, so the screen shows the name
                    // of the file actually saved.
                    mFileName = RegexUtils.filterErrorWords(fileName)
                    mFilterFileName.postValue(mFileName)
                    Log.d(TAG, "save file name = $mFileName")
                    val saveFile = File(filePath + mFileName)
                    // An old copy with the same name is removed, so a re-picked file fully
                    // replaces it instead of mixing with earlier bytes.
                    if (saveFile.exists()) {
                        saveFile.delete()
                    }
                    saveFile.createNewFile()
                    FileOutputStream(saveFile).use { fileOutputStream ->
                        val buffer = ByteArray(8192)
                        var len = 0
                        // Each pass writes only the len bytes just read, and the loop ends when
                        // read returns -1. A null stream makes !! throw, which the catch below
                        // turns into a failed save.
                        while (inputStream!!.read(buffer).also { len = it } != -1) {
                            fileOutputStream.write(buffer, 0, len)
                        }
                    }
                    return@withContext true
                } catch (e: Exception) {
                    return@withContext false
                } finally {
                    // The caller's stream is closed on both success and failure.
                    inputStream?.close()
                }
            }
            if (isReady) {
                emitArticleUiState(showPaperState = true, showSubmitBtn = true)
            } else {
                val errMsg = R.string.upload_file_select_fail.run { App.CONTEXT.getString(this) }
                emitArticleUiState(
                    showPaperState = true,
                    showMsg = errMsg, showSelectBtn = true
                )
            }
        }
    }

    fun upLoadFile() {
        // This runs on Main because the LiveData below is set through value, which must happen on
        // the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            emitArticleUiState(showPaperState = true, showLoading = true, showSubmitBtn = true)
            val res = withContext(Dispatchers.IO) {
                val saveFile = File(filePath + mFileName)
                val requestBody: RequestBody =
                    saveFile.run { RequestBody.create(MultipartBody.FORM, this) }
                val body = MultipartBody.Part
                    .createFormData(
                        "fileData",
                        URLEncoder.encode(saveFile.name, "UTF-8"),
                        requestBody
                    )
                repository.getUploadFile(body)
            }
            if (res is ResultBean.Success) {
                val successMsg = App.CONTEXT.getString(R.string.upload_file_success)
                emitArticleUiState(
                    showPaperState = true,
                    showMsg = successMsg, showCheckBtn = true
                )
                // The bean is kept so submitFile can read its fileId later.
                mUploadFileBean = res.data
                _mUploadFileLiveData.value = res.data
            } else {
                // On failure, the result's string form is shown and the submit button stays, so
                // the user can upload again.
                val errMsg = res.toString()
                emitArticleUiState(
                    showPaperState = true,
                    showMsg = errMsg, showSubmitBtn = true
                )
            }
        }
    }


    fun submitFile(title: String, author: String, content: String = "") {
        viewModelScope.launch(Dispatchers.Main) {
            emitArticleUiState(showPaperState = true, showLoading = true, showCheckBtn = true)
            val fileId = mUploadFileBean?.fileId
            // The flag is set through changeModel and starts as true, so the check path is the
            // default.
            if (isCheckModel) {
                submitFileByCheck(title, author, content, fileId)
            } else {
                submitFileByReduce(title, author, content, fileId)
            }
        }
    }

    private suspend fun submitFileByCheck(
        title: String,
        author: String,
        content: String = "",
        fileId: String?
    ) {
        val res = withContext(Dispatchers.IO) {
            // A missing fileId, for example when no upload has succeeded, is sent as "0".
            repository.getSubmitPaper(title, author, content, fileId ?: "0")
        }
        if (res is ResultBean.Success) {
            emitArticleUiState(
                showPaperState = true,
                showCheckBtn = true
            )
            _mCheckFileLiveData.postValue(res.data)
        } else {
            handleError(res)
        }
    }

    private suspend fun submitFileByReduce(
        title: String,
        author: String,
        content: String = "",
        fileId: String?
    ) {
        val res = withContext(Dispatchers.IO) {
            repository.getSubmitPaperByReduce(title, author, content, fileId ?: "0")
        }
        if (res is ResultBean.Success) {
            emitArticleUiState(
                showPaperState = true,
                showCheckBtn = true
            )
            reduceFileLiveData.postValue(res.data)
        } else {
            handleError(res)
        }
    }

    /**
     * An Error shows its exception message and keeps the check button. Any other non-success
     * result shows a fixed network-failure text and returns to the submit button.
     */
    private fun handleError(res: ResultBean<*>) {
        if (res is ResultBean.Error) {
            emitArticleUiState(
                showPaperState = true, showMsg = res.exception.message,
                showCheckBtn = true
            )
        } else {
            emitArticleUiState(
                showPaperState = true, showMsg = "网络失败",
                showSubmitBtn = true
            )
        }
    }


    fun changeModel(isCheckModel: Boolean) {
        this.isCheckModel = isCheckModel
    }

    /**
     * This gives the current mode as "check" or "reduce".
     */
    val type: String get() = if (isCheckModel) "check" else "reduce"

    fun isCheckModel() = isCheckModel


    /**
     * Every call builds a whole new UiModel, so flags not passed become null, or false for
     * showLoading, instead of keeping earlier values. For example,
     * emitArticleUiState(showSelectBtn = true) clears loading and hides the paper state.
     */
    private fun emitArticleUiState(
        showPaperState: Boolean? = null,
        loadingMsg: String? = null,
        showLoading: Boolean = false,
        showMsg: String? = null,
        showSelectBtn: Boolean? = null,
        showSubmitBtn: Boolean? = null,
        showCheckBtn: Boolean? = null
    ) {
        val uiModel = UiModel(
            showPaperState, loadingMsg,
            showLoading, showMsg, showSelectBtn, showSubmitBtn, showCheckBtn,
        )
        // This is set directly, so callers must be on the main thread. Every caller here runs in
        // viewModelScope coroutines outside the IO blocks, or in plain calls.
        _uiState.value = uiModel
    }

    //删除以前存储的文件
    fun showSelectFileState() {
        // This removes the copy stored under the current name and resets the screen to the
        // select-file state.
        val saveFile = File(filePath + mFileName)
        if (saveFile.exists()) {
            saveFile.delete()
        }
        emitArticleUiState(showSelectBtn = true)
    }

    /**
     * The local copy is deleted when the ViewModel is cleared, so saved documents do not pile up
     * in app storage.
     */
    override fun onCleared() {
        super.onCleared()
        //删除以前存储的文件
        val saveFile = File(filePath + mFileName)
        if (saveFile.exists()) {
            saveFile.delete()
        }
    }

    companion object {
        const val TAG = "PaperUploadVM"
    }

    /**
     * A null flag means that emission did not set that element, and the observer decides how to
     * treat it.
     */
    data class UiModel(
        val showPaperState: Boolean?,
        val loadingMsg: String?,
        val showLoading: Boolean,
        val showMsg: String?,
        val showSelectBtn: Boolean?,
        val showSubmitBtn: Boolean?,
        val showCheckBtn: Boolean?,
    )
}
