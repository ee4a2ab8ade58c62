/*
 * Fetches URL info through the repository on Dispatchers.IO inside launchUI. The repository is
 * handed mUrlModel, so the result reaches observers through it, while the returned Job lets a
 * caller cancel or await the request.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.UrlInfoBean
import com.app.yitong.data.repository.HomeExamRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class HomeExamViewModel(private val repository: HomeExamRepository) : BaseViewModel() {

    val mUrlModel: MutableLiveData<ListModel<UrlInfoBean>> = MutableLiveData()

    fun getUrlInfo(): Job {
        return launchUI {
            withContext(Dispatchers.IO) {
                repository.getUrlInfo(mUrlModel)
            }
        }
    }
}
