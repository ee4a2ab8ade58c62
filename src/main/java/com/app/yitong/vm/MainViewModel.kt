/*
 * Holds one LiveData for update checks: getUpdate starts a coroutine through launchUI and moves to
 * Dispatchers.IO. It then passes mUpdateModel to MainRepository.getUpdate and returns only the
 * Job.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.data.repository.MainRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainViewModel(private val repository: MainRepository) : BaseViewModel() {

    val mUpdateModel = MutableLiveData<ListModel<VersionBean>>()

    fun getUpdate(): Job = launchUI {
        withContext(Dispatchers.IO) {
            repository.getUpdate(mUpdateModel)
        }
    }



}
