/*
 * Drives password reset in two steps through the repository: requesting an SMS code, then
 * submitting the new password. Each call runs its repository work on Dispatchers.IO inside
 * launchUI and hands the repository a LiveData to fill, so results reach observers rather than
 * being returned.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.repository.ForgetPassWordRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ForgetPassWordViewModel(private val repository: ForgetPassWordRepository) : BaseViewModel() {

    val mCodeModel: MutableLiveData<ListModel<Int>> = MutableLiveData()

    fun getSmsCode(phone: String): Job {
        return launchUI {
            withContext(Dispatchers.IO) {
                repository.getSmsCode(phone, mCodeModel)
            }
        }
    }

    val mChangeModel: MutableLiveData<ListModel<Int>> = MutableLiveData()

    /**
     * Arguments pass to the repository in the same order, and the returned Job lets a caller
     * cancel the request.
     */
    fun forgetPassword(userName: String,password: String,smsCode: String,phone: String): Job {
        return launchUI {
            withContext(Dispatchers.IO) {
                repository.forgetPassword(userName,password, smsCode, phone, mChangeModel)
            }
        }
    }
}
