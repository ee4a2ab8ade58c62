/*
 * Asks the remote source whether an app update exists and reports the outcome through an optional
 * LiveData of ListModel<VersionBean>.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.util.ListModel

class MainRepository(
    private val remoteDataSource: RemoteDataSource
) {

    /**
     * postValue may be called off the main thread. If values are posted faster than the main
     * thread dispatches them, observers see only the latest, so the loading state can be skipped.
     */
    suspend fun getUpdate(listModel: MutableLiveData<ListModel<VersionBean>>?) {
        listModel?.postValue(ListModel(showLoading = true))
        // ErrorMessage forwards both message and code, while Error forwards only its message.
        when (val response = remoteDataSource.checkUpdate()) {
            is ResultData.Success -> {
                listModel?.postValue(ListModel(showSuccess = response.data, showLoading = false))
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = response.message,
                        errorCode = response.code
                    )
                )
            }
            is ResultData.Error -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = response.message
                    )
                )
            }
        }
    }


}
