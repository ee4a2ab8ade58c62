/*
 * Runs the app update check off the main thread: getUpdate launches through launchUI, switches to
 * Dispatchers.IO and hands mUpdateModel to the repository.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.data.repository.CheckUpdateRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class CheckUpdateViewModel(private val repository: CheckUpdateRepository) : BaseViewModel(){

    /**
     * Observers watch this for the update result, since getUpdate itself returns only a Job.
     */
    val mUpdateModel = MutableLiveData<ListModel<VersionBean>>()

    //检查APP更新
    fun getUpdate(): Job {
        return launchUI {
            withContext(Dispatchers.IO){
                repository.getUpdate(mUpdateModel)
            }
        }
    }
}
