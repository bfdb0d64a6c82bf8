/*
 * Moshi reads the result of an update check into this class. It holds the update and force flags,
 * the changelog text, the new version, the download URL and its MD5, and a local save path. The
 * helpers turn nullable flags into plain answers.
 */
package com.melvira.paper.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UpdateInfoBean {
    /**
     * 是否需要更新新版本
     */
    var needUpdate: Boolean? = false

    /**
     * 是否需要强制更新
     */
    var forceUpdate: Int? = 0

    /**
     * 是否需要下载到本地再安装
     */
    var updateInLocal: Boolean? = false

    /**
     * 更新日志的标题
     */
    var updateTitle: String? = null

    /**
     * 更新日志的描述内容
     */
    var updateDesc: String? = null

    /**
     * 新版本的版本号
     */
    var newVersion: String? = null

    /**
     * 下载新版本的地址
     */
    var apkUrl: String? = null

    /**
     * apkmd5验证
     */
    var apkMD5: String? = null

    var localSavePath: String? = null

    /**
     * Only the exact value 1 counts as forced; 0, 2 or null all give false.
     */
    fun isForceUpdate() = forceUpdate == 1

    /**
     * A missing or null flag is treated as false.
     */
    fun isUpdateInLocal() = updateInLocal ?: false
}
