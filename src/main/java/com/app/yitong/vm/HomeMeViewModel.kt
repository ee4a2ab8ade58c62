/*
 * Holds the personal page's update check: getUpdate passes mUpdateModel to the repository, and
 * observers of that LiveData see what it writes.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.data.repository.HomeMeRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 我的页面VM
 */
class HomeMeViewModel(private val repository: HomeMeRepository) : BaseViewModel() {

    val mUpdateModel = MutableLiveData<ListModel<VersionBean>>()

    fun getUpdate() = launchUI {
        // Runs the repository call on the IO dispatcher, off the main thread.
        withContext(Dispatchers.IO) {
            repository.getUpdate(mUpdateModel)
        }
    }
}
