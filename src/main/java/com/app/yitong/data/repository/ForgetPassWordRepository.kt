/*
 * Drives a password-reset flow against the remote data source. One call requests a code for an
 * account, and another submits the user name, new password, code and phone together. Each call
 * posts a loading state to the caller's LiveData and awaits its request. It ends with showEnd on
 * success, or with the error message, plus the code when one is present, on failure. Nothing in
 * this class links the two calls, so whatever smsCode the caller passes goes through unchecked.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.util.ListModel

@Suppress("EXPERIMENTAL_API_USAGE")
class ForgetPassWordRepository(private val remoteDataSource: RemoteDataSource) {

    /**
     * Requests a code for account and reports success as showEnd = true, with no payload. A
     * null or empty account is passed on as given.
     */
    suspend fun getSmsCode(account:String?,listModel: MutableLiveData<ListModel<Int>>?) {
        listModel?.postValue(
            ListModel(
                showLoading = true
            )
        )
        when (val result = remoteDataSource.getSmsCode(account)) {
            is ResultData.Success -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showEnd = true
                    )
                )
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = result.message,
                        errorCode = result.code
                    )
                )
            }
            is ResultData.Error -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = result.message
                    )
                )
            }
        }
    }

    /**
     * All four arguments go to the data source as given, in the order userName, password, smsCode,
     * phone, and none is validated here.
     */
    suspend fun forgetPassword(
        userName: String?,
        password: String?,
        smsCode:String?,
        phone: String?,

        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        listModel?.postValue(
            ListModel(
                showLoading = true
            )
        )
        when (val result = remoteDataSource.forgetPassword(
            userName,
            password,
            smsCode,
            phone
        )) {
            is ResultData.Success -> {
                // The observer gets no payload on success: any data the result holds is dropped,
                // and only showEnd = true signals completion.
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showEnd = true
                    )
                )
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = result.message,
                        errorCode = result.code
                    )
                )
            }
            is ResultData.Error -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = result.message
                    )
                )
            }
        }
    }
}
