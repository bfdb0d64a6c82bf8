/*
 * Hosts the home and settings pages behind a bottom navigation bar and shows an agreement dialog
 * until the user accepts it. initView sets up the status bar, then showPage adds both fragments
 * and wires the tab listener, and only after that is the dialog shown. The accepted flag is
 * persisted through a Preference delegate, so the dialog stops appearing once it is agreed to.
 * Declining closes the activity. The back key sends the user to the launcher instead of finishing
 * the activity.
 */
package com.melvira.paper.ui.home

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jaeger.library.StatusBarUtil
import com.melvira.paper.R
import com.melvira.paper.common.Preference
import com.melvira.paper.ui.base.BaseActivity
import com.melvira.paper.ui.login.ProtocolViewHelper
import com.melvira.paper.ui.setting.SettingsFragment
import com.melvira.paper.view.NormalDialog
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {
    // Persisted under "first_agree", defaulting to false, so the dialog shows on every launch
    // until the user agrees.
    private var mFirstAgree: Boolean by Preference("first_agree", false)
    private lateinit var mActiveFragment: Fragment
    // After a recreation the fragment manager already holds the restored pages, so they are
    // looked up by tag before new ones are made.
    private val mHomeFragment by lazy { supportFragmentManager.findFragmentByTag("home") as? HomeFragment ?: HomeFragment() }
    private val mSettingsFragment by lazy { supportFragmentManager.findFragmentByTag("setting") as? SettingsFragment ?: SettingsFragment() }

    override fun getLayoutResId(): Int = R.layout.activity_home

    override fun initView() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
        showPage()
        showAgreementDialog()
    }

    // Each tab hides whichever page is active, shows its own page and records it as active.
    // Returning true lets the bar mark the item selected. Any other id returns false and leaves
    // the selection unchanged.
    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    supportFragmentManager.beginTransaction().hide(mActiveFragment)
                        .show(mHomeFragment).commit()
                    mActiveFragment = mHomeFragment
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_dashboard -> {
                    supportFragmentManager.beginTransaction().hide(mActiveFragment)
                        .show(mSettingsFragment).commit()
                    mActiveFragment = mSettingsFragment
                    return@OnNavigationItemSelectedListener true
                }
            }
            return@OnNavigationItemSelectedListener false
        }

    private fun showAgreementDialog() {
        if (!mFirstAgree) {
            // The dialog cannot be cancelled, so the user must pick one of the two buttons.
            NormalDialog.Builder(this)
                .setCancelable(false)
                .setTitle("使用协议和隐私政策")
                .setMessageSpannedListener(object : NormalDialog.OnMessageSetSpannedListener {
                    override fun onCallback(view: TextView) {
                        ProtocolViewHelper.showFirstAgreeMessage(view)
                    }
                })
                .setNegativeButton("暂不使用", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        di?.dismiss()
                        // Declining closes the activity without storing anything, so the dialog
                        // appears again next launch.
                        this@HomeActivity.finish()
                    }
                })
                .setPositiveButton("同意", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // Storing true persists the consent before the dialog closes.
                        mFirstAgree = true
                        di?.dismiss()
                    }
                })
                .show()
        }
    }

    private fun showPage() {
        // A null tint makes the bar draw the icons in their own colours.
        nav_view.itemIconTintList = null
        nav_view.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        // Must be set before any navigation callback runs, since the listener reads the lateinit
        // field. A restored settings page that was showing stays the active one.
        mActiveFragment = if (mSettingsFragment.isAdded && !mSettingsFragment.isHidden) mSettingsFragment else mHomeFragment
        // Both fragments are added once, with settings hidden, so tab switching only toggles
        // visibility; restored ones are already added.
        if (mHomeFragment.isAdded) return
        // Home is added visible. Settings is added in a separate transaction and hidden at once,
        // so only home shows at first.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, mHomeFragment, "home").commit()
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, mSettingsFragment, "setting")
            .hide(mSettingsFragment).commit()
    }

    override fun initData() {

    }
    override fun onBackPressed() {
        // The home screen is brought forward and this activity stays alive, so returning to the
        // app keeps the current tab.
        exitToDesk(this)
    }

    private fun exitToDesk(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            // The new-task flag is set because the context passed in may not be an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addCategory(Intent.CATEGORY_HOME)
            context.startActivity(intent)
        } catch (e: Exception) {
            // If the launcher cannot be started, the task is moved to the back instead. The
            // activity is finished only when that move fails.
            if (context is Activity) {
                if (!context.moveTaskToBack(true)) {
                    context.finish()
                }
            }
        }
    }
}
