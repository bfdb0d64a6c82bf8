/*
 * Adds storage permission handling to the view-model activity. A subclass calls requestPermissions
 * before doing storage work. When that call returns false, the system dialog is showing and the
 * answer arrives in onRequestPermissionsResult. That method calls onPermissionsAllowed only if
 * every permission was granted, and otherwise shows a toast.
 */
package com.melvira.paper.ui.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.PermissionChecker
import com.melvira.paper.Constant
import com.melvira.paper.common.showToastK

abstract class BaseVMPermissionActivity<VM: BaseViewModel> : BaseVMActivity<VM>() {

    /**
     * 允许权限后回调方法(必须要有值)
     *
     * @param intent
     */
    abstract fun onPermissionsAllowed(intent: Intent)

    /**
     * 请求存储读写权限
     *
     * @return 返回请求结果，没开启或者不全则返回false(自动申请) 否则返回true
     */
    fun requestPermissions(): Boolean {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions: Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Index of the first permission not yet granted, or -1 when both are granted.
            val deniedIndex: Int = permissions.indexOfFirst {
                PermissionChecker.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
            }
            if (deniedIndex != -1) {
                for (i in permissions.indices) {
                    if (checkSelfPermission(permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                        // Asks for both permissions together under the storage request code, which
                        // onRequestPermissionsResult matches.
                        requestPermissions(permissions, Constant.REQUEST_CODE_PERMISSION_STORAGE)
                        return false
                    }
                }
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constant.REQUEST_CODE_PERMISSION_STORAGE) {
            // A cancelled request comes back with no results and grants nothing.
            if (grantResults.isEmpty()) return
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showToastK("需要开启权限才能使用")
                    return
                }
            }
            // Passes the intent this activity was started with.
            onPermissionsAllowed(intent)
        }
    }
}
