/*
 * Base for screens that set a layout and then run view setup and data setup hooks in a fixed
 * order, with a toolbar that can show a back arrow. The activity is also a main-thread coroutine
 * scope, and every coroutine launched from it is cancelled in onDestroy. The toolbar's home button
 * and the back key share one path, and that path reopens the home screen when this activity is the
 * last one in its task.
 */
package com.melvira.paper.ui.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvira.paper.R
import com.melvira.paper.ui.home.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    abstract fun getLayoutResId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView and initData run, so that both can look up views
        // by id.
        setContentView(getLayoutResId())
        initView()
        initData()
    }

    /**
     * 设置标题
     *
     * @param titleRes
     */
    protected fun setToolbarTitle(@StringRes titleRes: Int) {
        // Looks up the toolbar and the title view by fixed ids, so the layout must contain
        // R.id.title_layout and R.id.toolbar_title. This overload keeps the back icon shown.
        setToolbar(findViewById(R.id.title_layout), findViewById(R.id.toolbar_title), getString(titleRes))
    }

    /**
     * @param titleRes
     * @param hasBackIcon 是否显示返回icon
     */
    protected fun setToolbarTitle(@StringRes titleRes: Int, hasBackIcon: Boolean) {
        setToolbar(findViewById(R.id.title_layout), findViewById(R.id.toolbar_title), getString(titleRes), hasBackIcon)
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected fun setToolbarTitle(title: String) {
        setToolbar(findViewById(R.id.title_layout), findViewById(R.id.toolbar_title), title)
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected fun setToolbar(toolbar: Toolbar, titleView: TextView?, title: String) {
        // Defaults to showing the back icon.
        setToolbar(toolbar, titleView, title, true)
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected fun setToolbar(toolbar: Toolbar, titleView: TextView?, title: String, hasBackIcon: Boolean) {
        setSupportActionBar(toolbar)
        // The title goes into a separate text view, and the action bar's own title is switched off
        // below so the text does not appear twice.
        titleView?.text = title
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(hasBackIcon)
            setHomeButtonEnabled(hasBackIcon)
            setDisplayShowTitleEnabled(false)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow takes the same path as the system back key.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // When this is the last activity in the task, going back would leave the app, so the home
        // screen is started before this one finishes.
        if (isTaskRoot) {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope job, which stops every coroutine launched from this activity.
        cancel()
    }
}
