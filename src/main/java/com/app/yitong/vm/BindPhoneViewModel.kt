/*
 * Starts the send-code and bind requests for a phone-binding flow. Each method launches a
 * coroutine via launchUI, moves to Dispatchers.IO, and hands the repository the LiveData that
 * matches the request. Callers may keep the returned Job to cancel the request.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.repository.BindPhoneRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class BindPhoneViewModel(private val repository: BindPhoneRepository) : BaseViewModel(){

    val mSmsCodeStatus = MutableLiveData<ListModel<Int>>()//发送验证码
    val mBindStatus = MutableLiveData<ListModel<Int>>()//绑定安全手机号

    //发送验证码
    fun sendSmsCodeByPhone(phone: String): Job {
        return launchUI {
            withContext(Dispatchers.IO) {
                repository.sendSmsCodeByPhone(phone,mSmsCodeStatus)
            }
        }
    }

    //绑定安全手机号
    fun bindUserInfo(userId: String,password:String,smsCode:String,phone: String): Job {
        return launchUI {
            withContext(Dispatchers.IO){
                // Password, code and phone are passed through unchanged; nothing is checked here,
                // so empty values reach the repository.
                repository.bindUserInfo(userId,password,smsCode,phone,mBindStatus)
            }
        }
    }
}
