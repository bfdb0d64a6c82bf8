/*
 * Shows the splash layout for one second, then starts the home screen and finishes itself. A
 * launch that only brings the task to the front finishes at once.
 */
package com.melvira.paper.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.melvira.paper.R
import com.melvira.paper.ui.home.HomeActivity

class SplashActivity : AppCompatActivity() {
    /**
     * Created along with the activity on the main thread, so the posted runnable runs on the UI
     * thread.
     */
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /*界面是被带到前台启动的，直接结束*/
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        // The delay is 1000 ms; the runnable is dropped in onDestroy if the screen closes before then.
        mHandler.postDelayed(
            {
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            }, 1000
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
}
