/*
 * Loads a course's chapter list: the repository request runs on the IO dispatcher and is handed
 * mCatalogueStatus to publish its result into.
 */
package com.app.yitong.vm

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.ChapterBean
import com.app.yitong.data.repository.CourseCatalogueRepository
import com.app.yitong.util.ListModel
import com.app.yitong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 * @package name：com.app.yitong.vm
 */
class CourseCatalogueViewModel constructor(private val repository: CourseCatalogueRepository): BaseViewModel() {

    /**
     * Observers read chapter results here; this class never writes it, only passes it to the
     * repository.
     */
    val mCatalogueStatus = MutableLiveData<ListModel<List<ChapterBean>>>()

    fun getChapterActList(termCourseId: String?, studentChooseId: String?) = launchUI {
        // Any write the repository makes to the LiveData from this block happens off the main
        // thread, so it must use postValue rather than setValue.
        withContext(Dispatchers.IO) {
            repository.getChapterActList(termCourseId, studentChooseId, mCatalogueStatus)
        }
    }

}
