/*
 * Callbacks reporting a download's start, text progress, saved file path, or failure message.
 */
package com.melvira.paper.repository

interface DownloadListener {
    fun onProgress(percent: String)

    fun onFinish(path: String)

    fun onFailure(error: String)

    fun onBegin()
}
