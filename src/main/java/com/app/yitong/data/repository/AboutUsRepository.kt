/*
 * Checks for an app update through RemoteDataSource and reports progress on a LiveData. It posts a
 * loading state first, then one state: built from the success data, the server's message with its
 * code, or a failure message.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.util.ListModel

class AboutUsRepository(private val remoteDataSource: RemoteDataSource) {
    /**
     * A null listModel still makes the request, but its result is dropped.
     */
    suspend fun getUpdate(listModel: MutableLiveData<ListModel<VersionBean>>?) {
        // postValue hands values to the main thread, which keeps only the latest pending one; if
        // the result is posted before loading is delivered, observers see only the result.
        listModel?.postValue(ListModelBuilder.dataLoadingListModel())
        when (val resultData = remoteDataSource.checkUpdate()) {
            is ResultData.Success -> {
                listModel?.postValue(
                    ListModelBuilder.dataToFirstValueListModel(
                        resultData.data
                    )
                )
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(
                    ListModelBuilder.errorMessageListModel(
                        resultData.message,
                        resultData.code
                    )
                )
            }
            is ResultData.Error -> {
                listModel?.apply {
                    postValue(ListModelBuilder.errorServerListModel(resultData.message))
                }
            }
        }
    }
}
