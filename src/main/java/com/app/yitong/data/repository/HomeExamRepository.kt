/*
 * Fetches a UrlInfoBean from the remote data source, with no arguments, and reports the request
 * through a LiveData of ListModel that the caller supplies. The call posts a loading state and
 * then one of three outcomes: success with the bean, failure with message and code, or failure
 * with the message only.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.UrlInfoBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.util.ListModel

@Suppress("EXPERIMENTAL_API_USAGE")
class HomeExamRepository(private val remoteDataSource: RemoteDataSource) {

    /**
     * With a null listModel the request still runs but nothing is reported, since every post uses
     * a safe call.
     */
    suspend fun getUrlInfo(listModel: MutableLiveData<ListModel<UrlInfoBean>>?) {
        listModel?.postValue(
            ListModel(
                showLoading = true
            )
        )
        when (val result = remoteDataSource.getUrlInfo()) {
            is ResultData.Success -> {
                listModel?.postValue(
                    ListModel(
                        showSuccess = result.data,
                        showLoading = false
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
