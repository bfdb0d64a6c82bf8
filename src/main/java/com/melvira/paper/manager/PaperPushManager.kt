/*
 * Shows a push message as a system notification or as an in-app dialog, depending on whether an
 * activity is in the foreground. The lifecycle callbacks, once registered on the Application, keep
 * mCurrentActivity set between resume and pause. handlePushData reads that field to choose the
 * path, and the dialog's positive button for type 1 passes the push link to JumpManager.
 */
package com.melvira.paper.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.melvira.paper.jump.JumpManager
import com.melvira.paper.model.PushData
import com.melvira.paper.view.NormalDialog

class PaperPushManager {

    /**
     * Only the callbacks below set this field. Until registerActivityLifecycleCallbacks is called,
     * it stays null and every push becomes a notification.
     */
    private var mCurrentActivity: Activity? = null

    fun handlePushData(data: PushData) {
        // A push with empty text is dropped and shows neither a notification nor a dialog.
        if (data.msg.isEmpty()) {
            return
        }
        if (isAppInBackground()) {
            NotificationHelper.sendNotification(data)
        } else {
            // The check above ensures a resumed activity exists here, so the `!!` holds at this
            // point.
            showDialog(data, mCurrentActivity!!)
        }
    }

    private fun showDialog(data: PushData, activity: Activity) {

        val title = data.title ?: "新消息"
        val link = data.data ?: ""
        val msg = data.msg

        Log.i("PaperIntentService", "showDialog,link=$link")

        NormalDialog.Builder(activity).apply {
            setTitle(title)
            setMessage(msg)

            // Type 1 gets a dismiss button plus a positive button that jumps to the link. Other
            // types get a single positive button that only dismisses.
            when (data.type) {
                1 -> {
                    setNegativeButton("知道了") { dialog, _ ->
                        dialog.dismiss()
                    }
                    setPositiveButton("去查看") { dialog, _ ->
                        dialog.dismiss()
                        JumpManager.jump(link)
                    }
                }
                else -> {
                    setPositiveButton("知道了") { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }
            show()
        }
    }

    /**
     * 判断app是否处于后台
     */
    private fun isAppInBackground(): Boolean = mCurrentActivity == null

    fun registerActivityLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(mActLifecycleCallbacks)
    }

    fun unregisterActivityLifecycleCallbacks(application: Application) {
        application.unregisterActivityLifecycleCallbacks(mActLifecycleCallbacks)
    }

    /**
     * Only pause and resume matter. Pausing clears the field, so the gap between two activities
     * counts as background.
     */
    private val mActLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            mCurrentActivity = null
        }

        override fun onActivityResumed(activity: Activity) {
            mCurrentActivity = activity
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

    }
}
