/*
 * Exposes two LiveData holders, one for the token lookup and one for the user-info lookup; each is
 * handed to a repository call that runs on Dispatchers.IO inside a coroutine started by launchUI.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.repository.SelectEduProjectRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class SelectEduProjectViewModel(private val repository: SelectEduProjectRepository): BaseViewModel() {


    val mTokenStatus = MutableLiveData<ListModel<Int>>()


    val mInfoStatus = MutableLiveData<ListModel<Int>>()


    /**
     * Both ids may be null and are passed through unchanged; the returned Job lets the caller
     * cancel or await the request.
     */
    fun getToken(userId: String?, studentEnrollId: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getUserToken(userId,studentEnrollId, mTokenStatus)
        }
    }


    fun getInfo(): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getUserInfo(mInfoStatus)
        }
    }



}
