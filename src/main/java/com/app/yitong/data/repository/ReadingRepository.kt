/*
 * Runs the reading-activity calls through RemoteDataSource and turns each ResultData into
 * ListModel states posted to the caller's LiveData. Each call posts loading first and then one
 * result state. A null LiveData still runs the request but reports nothing.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.ReadInfoBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.util.ListModel

class ReadingRepository(private val dataSource: RemoteDataSource) {

    /**
     * 获取阅读活动详情
     */
    suspend fun getReadActInfo(
        actId: String?,
        studentChooseId: String?,
        listModel: MutableLiveData<ListModel<ReadInfoBean>>?
    ) {
        // postValue works from any thread. If two posts land before the main thread runs,
        // observers see only the later one, so loading can be skipped.
        listModel?.postValue(ListModel(showLoading = true))
        when (val result = dataSource.getReadActInfo(actId, studentChooseId)) {
            is ResultData.Success -> listModel?.postValue(ListModel(showSuccess = result.data))
            is ResultData.ErrorMessage -> listModel?.postValue(
                ListModel(showError = result.message, errorCode = result.code)
            )
            is ResultData.Error -> listModel?.postValue(ListModel(showError = result.message))
        }
    }

    /**
     * 保存阅读学习，成功时 showEnd
     */
    suspend fun saveStudyRead(
        actId: String?,
        studentChooseId: String?,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        listModel?.postValue(ListModel(showLoading = true))
        // The success payload is dropped. Only showEnd reports that the save went through, so this
        // method never fills showSuccess of the Int model.
        when (val result = dataSource.saveStudyRead(actId, studentChooseId)) {
            is ResultData.Success -> listModel?.postValue(ListModel(showEnd = true))
            is ResultData.ErrorMessage -> listModel?.postValue(
                ListModel(showError = result.message, errorCode = result.code)
            )
            is ResultData.Error -> listModel?.postValue(ListModel(showError = result.message))
        }
    }
}
