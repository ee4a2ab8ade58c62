/*
 * Holds three login-related LiveData holders and three methods. Each method starts a coroutine
 * through launchUI, switches to Dispatchers.IO and hands its matching LiveData to a
 * LoginRepository call. The methods return only the Job, so any result has to reach callers
 * through the LiveData passed in rather than through a return value.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.User
import com.app.yitong.data.repository.LoginRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class LoginViewModel(private val repository: LoginRepository) : BaseViewModel() {

    val mLoginStatus = MutableLiveData<ListModel<User>>()
    val mTokenStatus = MutableLiveData<ListModel<Int>>()
    val mInfoStatus = MutableLiveData<ListModel<Int>>()

    fun login(username: String, password: String): Job = launchUI {
        // withContext suspends until the repository call returns, so the returned Job completes
        // only after that call finishes.
        withContext(Dispatchers.IO) {
            repository.login(
                username,
                password,
                mLoginStatus
            )
        }
    }


    /**
     * Both ids may be null and are passed through to the repository unchanged.
     */
    fun getToken(userId: String?, studentEnrollId: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getUserToken(
                userId,
                studentEnrollId,
                mTokenStatus
            )
        }
    }

    fun getInfo(): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getUserInfo(mInfoStatus)
        }
    }



}
