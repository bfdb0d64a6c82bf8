package com.melvira.paper.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.melvira.paper.R
import com.melvira.paper.ui.home.HomeActivity

/**
 * Shows the splash layout for one second, then opens HomeActivity and closes itself.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /*界面是被带到前台启动的，直接结束*/
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        // The delay is 1000 ms; the runnable still fires if the user leaves before then.
        Handler().postDelayed(
            {
                startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                finish()
            }, 1000
        )
    }
}
