/*
 * Loads a course's chapter list and reports the request's progress through a LiveData of ListModel
 * that the caller supplies. The single suspend call first posts a loading state. It then awaits
 * the remote data source and posts one final state for each of the three ResultData cases handled:
 * the chapter list on success, or the message on failure, with a code when the source supplies
 * one.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.ChapterBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.util.ListModel

@Suppress("EXPERIMENTAL_API_USAGE")
class CourseCatalogueRepository(private val remoteDataSource: RemoteDataSource) {

    suspend fun getChapterActList(
        termCourseId: String?,
        studentChooseId: String?,
        listModel: MutableLiveData<ListModel<List<ChapterBean>>>?
    ) {
        // Each post builds a fresh ListModel, so any field not named here takes ListModel's
        // default and does not carry over from the earlier post.
        listModel?.postValue(
            ListModel(
                showLoading = true
            )
        )
        when (val result = remoteDataSource.getChapterActList(
            termCourseId,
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
}
