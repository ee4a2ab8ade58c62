/*
 * Gives the welcome flow a token lookup and a user-info lookup, each moved to Dispatchers.IO and
 * given its matching LiveData so the repository can report through it.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.repository.WelcomeRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class WelcomeViewModel(private val repository: WelcomeRepository): BaseViewModel() {

    val mTokenStatus = MutableLiveData<ListModel<Int>>()

    val mInfoStatus = MutableLiveData<ListModel<Int>>()


    fun getToken(userId: String?, studentEnrollId: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getUserToken(userId,studentEnrollId, mTokenStatus)
        }
    }


    /**
     * The repository is handed the same mInfoStatus instance on each call, so repeated calls
     * report through one LiveData.
     */
    fun getInfo(): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getUserInfo(mInfoStatus)
        }
    }



}
