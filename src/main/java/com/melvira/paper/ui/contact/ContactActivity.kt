/*
 * Builds a contact screen in initView, while initData does nothing. A dial row appears only for
 * VIP launches. The rl_QQ row opens a chat deep link and falls back to a toast. The screen also
 * shows a version label and the agreement and privacy links set up by ProtocolViewHelper.
 */
package com.melvira.paper.ui.contact

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.melvira.paper.R
import com.melvira.paper.ui.base.BaseActivity
import com.melvira.paper.ui.login.ProtocolViewHelper

class ContactActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_contact
    }

    override fun initView() {
        setToolbarTitle(R.string.contact_title)
        // The extra must be the string "true". A missing extra gives null, so the row stays
        // hidden.
        if (intent.getStringExtra("isvip") == "true") {
            findViewById<LinearLayout>(R.id.rl_phone).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_phone).setOnClickListener {
                // ACTION_DIAL only opens the dialer with the number filled in. It places no call,
                // so it needs no call permission.
                val intent =  Intent(Intent.ACTION_DIAL)
                val data =  Uri.parse("tel:" + "000-12345678")
                intent.data = data
                startActivity(intent)
            }
        }else{
            findViewById<LinearLayout>(R.id.rl_phone).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.rl_QQ).setOnClickListener {
            // startActivity throws when no installed app handles this link scheme, and the catch
            // turns that into the toast.
            try {
                val url = "mqqwpa://im/chat?chat_type=wpa&uin=1234567890"
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    ))
            } catch (e: Exception) {
                // 未安装手Q或安装的版本不支持
                Toast.makeText(this, getString(R.string.un_install_qq), Toast.LENGTH_SHORT).show()
            }
        }
        try {
            findViewById<TextView>(R.id.tv_version).text = getString(R.string.contact_version_text, "1.0.5")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        //用户协议、隐私政策
        ProtocolViewHelper.showViewProtocol(findViewById(R.id.tv_user_protocol))
    }

    override fun initData() {

    }
}
