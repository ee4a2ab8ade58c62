/*
 * Fetches version update data on the IO dispatcher, and the repository writes its result into
 * mUpdateModel for the UI to observe.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.data.repository.AboutUsRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class AboutUsViewModel(private val repository: AboutUsRepository) : BaseViewModel() {

    val mUpdateModel = MutableLiveData<ListModel<VersionBean>>()

    /**
     * Returns the launched Job so the caller can cancel the request or wait for it.
     */
    fun getUpdate(): Job {
        return launchUI {
            withContext(Dispatchers.IO) {
                repository.getUpdate(mUpdateModel)
            }
        }
    }

}
