/*
 * Exposes two reading-activity operations, fetching activity details and saving a student's
 * choice, each handing its LiveData to the repository on the IO dispatcher.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.ReadInfoBean
import com.app.yitong.data.repository.ReadingRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ReadingViewModel(private val repository: ReadingRepository) : BaseViewModel() {

    //获取阅读活动详情
    val mReadActInfoStatus = MutableLiveData<ListModel<ReadInfoBean>>()
    //提交学生选择
    val mSaveStatus = MutableLiveData<ListModel<Int>>()


    /**
     * 获取阅读活动详情
     */
    fun getReadActInfo(actId: String?, studentChooseId: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            // The repository receives mReadActInfoStatus itself, so results reach observers
            // through that LiveData, not through the returned Job.
            repository.getReadActInfo(actId, studentChooseId, mReadActInfoStatus)
        }
    }

    /**
     * 提交学生选择
     */
    fun saveStudyRead(actId: String?, studentChooseId: String?): Job = launchUI {
        withContext(Dispatchers.IO) {
            // Same pattern: observers of mSaveStatus see the outcome of the save.
            repository.saveStudyRead(actId, studentChooseId, mSaveStatus)
        }
    }

}
