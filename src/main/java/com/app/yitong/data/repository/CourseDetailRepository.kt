/*
 * Fetches a video activity's details and saves video playback progress, each through a suspend
 * call that pushes its states into a LiveData of ListModel that the caller supplies. Both methods
 * follow the same sequence: post a loading state, await the remote data source, then post a final
 * state that matches the ResultData case. The two methods share no state beyond the data source,
 * so nothing in this class ties one call to the other or fixes their order.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VideoInfoBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.util.ListModel

class CourseDetailRepository(private val remoteDataSource: RemoteDataSource) {

    /**
     * Passes actId and studentChooseId straight to the data source, nulls included, and on success
     * posts the VideoInfoBean as showSuccess.
     */
    suspend fun getVideoActInfo(
        actId: String?,
        studentChooseId: String?,
        listModel: MutableLiveData<ListModel<VideoInfoBean>>?
    ) {
        // postValue hands the value to the main thread. If the request returns quickly, observers
        // may receive only the later final state and never see this loading one.
        listModel?.postValue(
            ListModel(
                showLoading = true
            )
        )
        when (val result = remoteDataSource.getVideoActInfo(
            actId,
            studentChooseId
        )) {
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

    /**
     * Reports only success or failure. Any data the server returns is ignored; success is
     * signalled with showEnd = true. Both times are sent unchanged.
     */
    suspend fun saveVideoProgress(
        actId: String?,
        studentChooseId: String?,
        videoTime: Int,
        videoAllTime: Int,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        // A null listModel still triggers the save request, because every post goes through a safe
        // call and only the reporting is skipped.
        listModel?.postValue(
            ListModel(
                showLoading = true
            )
        )
        when (val result = remoteDataSource.saveVideoProgress(
            actId,
            studentChooseId,
            videoTime,
            videoAllTime
        )) {
            is ResultData.Success -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showEnd = true
                    )
                )
            }
            is ResultData.ErrorMessage -> {
                // Only ErrorMessage carries a code; the Error branch below leaves errorCode at its
                // ListModel default.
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
