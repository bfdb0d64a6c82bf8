/*
 * Base for view models, sharing an observable error message.
 */
package com.melvira.paper.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    val mErrorMsg = MutableLiveData<String>()
}
