/*
 * Fragment counterpart of the base activity. It inflates getLayoutResId without attaching the view
 * to the container, then onViewCreated runs initView, startObserve and initData in that order, so
 * observers exist before data loading starts.
 */
package com.melvira.paper.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseVMFragment<VM: BaseViewModel> : Fragment() {
    abstract fun getLayoutResId(): Int
    abstract fun initView()
    abstract fun startObserve()
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        startObserve()
        initData()
        super.onViewCreated(view, savedInstanceState)
    }
}
