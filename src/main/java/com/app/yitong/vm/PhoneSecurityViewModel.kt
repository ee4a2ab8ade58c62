/*
 * Runs phone-security requests for the UI: SMS code, SMS login, token and user info. Each request
 * method starts a coroutine through launchUI, switches to Dispatchers.IO, and passes the
 * repository a LiveData holder. Results arrive when the repository writes into that holder, not as
 * return values. Observers read the same holders through the getters.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.User
import com.app.yitong.data.repository.PhoneSecurityRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PhoneSecurityViewModel(val repository: PhoneSecurityRepository) : BaseViewModel() {

    private val mSmsCodeStatus: MutableLiveData<ListModel<Int>> = MutableLiveData()

    /**
     * Returns the mutable holder itself, so callers can also set values on it.
     */
    fun getMSmsCodeStatus(): MutableLiveData<ListModel<Int>> {
        return mSmsCodeStatus
    }

    fun getAccountSmsCode(account: String) =
        launchUI {
            withContext(Dispatchers.IO) {
                repository.getAccountSmsCode(account, mSmsCodeStatus)
            }
        }

    private val mLoginStatus: MutableLiveData<ListModel<User>> = MutableLiveData()

    fun getMLoginStatus(): MutableLiveData<ListModel<User>> {
        return mLoginStatus
    }

    fun smsLogin(username: String, password: String, smsCode: String) =
        launchUI {
            withContext(Dispatchers.IO) {
                repository.smsLogin(username, password, smsCode, mLoginStatus)
            }
        }

    private val mTokenStatus: MutableLiveData<ListModel<Int>> = MutableLiveData()

    fun getMTokenStatus(): MutableLiveData<ListModel<Int>> {
        return mTokenStatus
    }

    /**
     * Kept apart from mTokenStatus, though both carry ListModel<Int>, so token and info results
     * never share a holder.
     */
    private val mInfoStatus: MutableLiveData<ListModel<Int>> = MutableLiveData()

    fun getMInfoStatus(): MutableLiveData<ListModel<Int>> {
        return mInfoStatus
    }

    /**
     * Both ids may be null and are passed to the repository unchecked.
     */
    fun getToken(userId: String?, studentEnrollId: String?) =
        launchUI {
            withContext(Dispatchers.IO) {
                repository.getUserToken(userId, studentEnrollId, mTokenStatus)
            }
        }

    fun getInfo() =
        launchUI {
            withContext(Dispatchers.IO) {
                repository.getUserInfo(mInfoStatus)
            }
        }

}
