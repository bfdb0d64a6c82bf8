/*
 * Adds a startObserve hook that runs after the base onCreate has already called initView and
 * initData.
 */
package com.melvira.paper.ui.base

import android.os.Bundle

abstract class BaseVMActivity<VM: BaseViewModel> : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startObserve()
    }

    abstract fun startObserve()

}
