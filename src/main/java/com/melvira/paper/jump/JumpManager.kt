/*
 * Turns a URI string into an ARouter navigation: the host and path form the route, and each query
 * parameter goes into the bundle as a string extra.
 */
package com.melvira.paper.jump

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter

class JumpManager {
    companion object {
        fun jump(path: String?) {
            if (TextUtils.isEmpty(path)) {
                return
            }
            val uri = Uri.parse(path)
            val routerPath = "/${uri.host}${uri.path}"
            val bundle = Bundle()
            val keys = uri.queryParameterNames
            keys.forEach(action = {
                bundle.putString(it, uri.getQueryParameter(it))
            })
            ARouter.getInstance().build(routerPath).with(bundle).navigation()
        }
    }
}
