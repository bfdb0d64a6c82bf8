package com.melvira.paper.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.melvira.paper.SimpleLoadStatus
import com.melvira.paper.model.PersonInfo
import com.melvira.paper.model.ResultBean
import com.melvira.paper.ui.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(private val repository: SettingsRepository) : BaseViewModel() {


    private val _mPersonInfoLiveData = MutableLiveData<PersonInfo>()
    val personInfoLiveData : LiveData<PersonInfo>
        get() = _mPersonInfoLiveData

    val mLoadStatus = MutableLiveData<SimpleLoadStatus>()


    fun getPersonInfo(){
        // skip while a request is already in flight
        if (mLoadStatus.value == SimpleLoadStatus.LOADING){
            return
        }

        // LOADING is set before the coroutine is dispatched, so a second quick call on the main
        // thread already fails the check above.
        mLoadStatus.value = SimpleLoadStatus.LOADING
        // The launch runs on Main because LiveData values are set directly, which is only allowed
        // on the main thread.
        viewModelScope.launch(Dispatchers.Main) {

            val bean = withContext(Dispatchers.IO){
                repository.getPersonInfo()
            }

            if (bean is ResultBean.Success){

                mLoadStatus.value = SimpleLoadStatus.COMPLETE
                _mPersonInfoLiveData.value = bean.data

            }else{

                // On failure the earlier person info stays in place; only the status changes.
                mLoadStatus.value = SimpleLoadStatus.ERROR

            }

        }
    }
}
