/*
 * Fetches a video activity's info and saves watch progress. Each call runs its repository request
 * on the IO dispatcher and passes the matching LiveData for the repository to fill. The two calls
 * share no state here beyond the repository.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VideoInfoBean
import com.app.yitong.data.repository.CourseDetailRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 * @package name：com.app.yitong.vm
 */
class CourseDetailViewModel constructor(private val repository: CourseDetailRepository): BaseViewModel() {

    val mVideoActInfoStatus = MutableLiveData<ListModel<VideoInfoBean>>()
    /**
     * Kept apart from mVideoActInfoStatus, so save results and video info are observed separately.
     */
    val mSaveStatus = MutableLiveData<ListModel<Int>>()

    fun getVideoActInfo(actId: String?, studentChooseId: String?) = launchUI {
        withContext(Dispatchers.IO) {
            repository.getVideoActInfo(actId, studentChooseId, mVideoActInfoStatus)
        }
    }

    /**
     * videoTime and videoAllTime pass through unchanged with no range check, so a videoTime of 120
     * with a videoAllTime of 100 reaches the repository as is.
     */
    fun saveVideoProgress(actId: String?, studentChooseId: String?, videoTime: Int, videoAllTime: Int) = launchUI {
        withContext(Dispatchers.IO) {
            repository.saveVideoProgress(actId, studentChooseId, videoTime, videoAllTime, mSaveStatus)
        }
    }


}
