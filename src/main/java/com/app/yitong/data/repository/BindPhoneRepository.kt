/*
 * Sends an SMS code to a phone, and binds a user with password, code and phone, each through
 * RemoteDataSource. Both calls post a loading state and then one result state on the given
 * LiveData, and success carries no payload.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.util.ListModel

class BindPhoneRepository(private val remoteDataSource: RemoteDataSource) {
    /**
     * No parameter is checked here; nulls go to RemoteDataSource unchanged.
     */
    suspend fun sendSmsCodeByPhone(phone: String?, listModel: MutableLiveData<ListModel<Int>>?) {
        listModel?.postValue(ListModelBuilder.dataLoadingListModel())
        when (val resultData = remoteDataSource.sendSmsCodeByPhone(phone)) {
            is ResultData.Success -> {
                listModel?.apply {
                    // Success builds a plain success state; the data in resultData is not read.
                    val res = ListModelBuilder.successListModel()
                    postValue(res)
                }

            }
            is ResultData.ErrorMessage -> {
                listModel?.apply {
                    // ErrorMessage keeps the server's code next to its message so observers can
                    // branch on it; Error below has only a message.
                    val res = ListModelBuilder.errorMessageListModel(
                        resultData.message,
                        resultData.code
                    )
                    postValue(res)
                }
            }
            is ResultData.Error -> {
                listModel?.apply {
                    val res = ListModelBuilder.errorServerListModel(resultData.message)
                    postValue(res)
                }
            }
        }
    }

    /**
     * Posts in the same loading-then-result order as sendSmsCodeByPhone; with a null listModel the
     * bind still runs and only its outcome is lost.
     */
    suspend fun bindUserInfo(
        userId: String?,
        password: String?,
        smsCode: String?,
        phone: String?,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        listModel?.postValue(ListModelBuilder.dataLoadingListModel())
        when (val resultData =
            remoteDataSource.bindUserInfo(userId, password, smsCode, phone)) {
            is ResultData.Success -> {
                listModel?.apply {
                    val res = ListModelBuilder.successListModel()
                    postValue(res)
                }

            }
            is ResultData.ErrorMessage -> {
                listModel?.apply {
                    val res = ListModelBuilder.errorMessageListModel(
                        resultData.message,
                        resultData.code
                    )
                    postValue(res)
                }
            }
            is ResultData.Error -> {
                listModel?.apply {
                    val res = ListModelBuilder.errorServerListModel(resultData.message)
                    postValue(res)
                }
            }
        }
    }
}
