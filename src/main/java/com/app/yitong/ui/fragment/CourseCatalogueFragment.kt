/*
 * Shows a course's chapter and activity catalogue in a RecyclerView and keeps one activity marked
 * as being learned. The newInstance arguments supply the term course, the student choice and an
 * optional starting activity. initData asks the view model for the list, and startObserve renders
 * the success, empty and error states. An activity can be selected by a tap, by a video_next event
 * or by the initial ActId. Each of these marks it in the adapter, sets Constants.clickAct and
 * posts act_click with its ActInfo; taps and video_next also post refresh_act. A refresh_catalogue
 * event reloads the list and then restores the mark from lateActId.
 */
package com.app.yitong.ui.fragment

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.ActBean
import com.app.yitong.data.bean.body.ActInfo
import com.app.yitong.ui.adapter.CourseCatalogueAdapter
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.util.DoubleClickUtil
import com.app.yitong.util.LogoutUtils
import com.app.yitong.vm.CourseCatalogueViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

import ezy.ui.layout.LoadingLayout

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * @Description: 课程目录
 */
class CourseCatalogueFragment : BaseVMFragment<CourseCatalogueViewModel>() {

    /**
     * These are read lazily on first use, and requireArguments throws if the fragment was created
     * without arguments.
     */
    private val mTermCourseId : String? by lazy { requireArguments().getString("TermCourseId") }
    private val mStudentChooseId : String? by lazy { requireArguments().getString("StudentChooseId") }
    /**
     * Holds the starting activity only until the first non-empty load selects it; it is then
     * cleared so later reloads do not jump back to it.
     */
    private var mActId : String? = null
    private val mAdapter : CourseCatalogueAdapter by lazy { CourseCatalogueAdapter() }

    /**
     * 当前正在学习的活动的id
     */
    private var lateActId: String? = null
    /**
     * 收到刷新目录事件后恢复选中活动
     */
    private var isRefresh = false

    override fun initView() {
        // This is read on every initView, so a recreated view selects the argument's activity
        // again on its next load.
        mActId = requireArguments().getString("ActId")
        val loadingLayout : LoadingLayout = requireView().findViewById(R.id.loading)
        loadingLayout.setErrorText("服务器好像出了点问题，请稍后再试")
        loadingLayout.setRetryText("加载失败，请点我重试")
        // Retry shows the loading state and requests again; the result arrives through
        // mCatalogueStatus.
        loadingLayout.setRetryListener {
            loadingLayout.showLoading()
            initData()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            if (DoubleClickUtil.isFastClick()) {
                val data = mAdapter.getItem(position)
                if (data is ActBean) {
                    lateActId = data.actId
                    mAdapter.setLearning(data.actId)
                    LiveEventBus.get(Constants.act_click, ActInfo::class.java)
                        .post(
                            ActInfo(
                                data.actId,
                                data.actName,
                                data.actType
                            )
                        )
                    // 记录点击的活动
                    Constants.clickAct = data.actId
                    LiveEventBus.get(Constants.refresh_act, Boolean::class.java).post(true)
                }
            }
        }
        val rvCourseCatalogue: RecyclerView = requireView().findViewById(R.id.recyclerView)
        rvCourseCatalogue.adapter = mAdapter
        // Sets isRefresh so the next non-empty load restores the selection to lateActId. Tied to
        // the view, as initView runs again for each new view.
        LiveEventBus.get(Constants.refresh_catalogue, Boolean::class.java).observe(viewLifecycleOwner, Observer {
            isRefresh = true
            initData()
        })
        LiveEventBus.get(Constants.video_next, Boolean::class.java).observe(viewLifecycleOwner, Observer {
            val learning = mAdapter.getLearning()
            // getLearning gives the adapter position of the current activity, and the next row is
            // used only if it lies within data. For example, with 10 rows, learning at 8 moves to
            // 9, while learning at 9 shows the toast.
            if(learning < mAdapter.data.size-1){
                val data = mAdapter.getItem(learning + 1)
                // If the next row is not an ActBean, nothing changes and no toast is shown.
                if (data is ActBean) {
                    lateActId = data.actId
                    mAdapter.setLearning(data.actId)
                    LiveEventBus.get(Constants.act_click, ActInfo::class.java)
                        .post(
                            ActInfo(
                                data.actId,
                                data.actName,
                                data.actType
                            )
                        )
                    // 记录点击的活动
                    Constants.clickAct = data.actId
                    LiveEventBus.get(Constants.refresh_act, Boolean::class.java).post(true)
                }
            }else{
                showToast("已经是最后一个活动")
            }
        })
    }


    override fun initData() {
        mViewModel.getChapterActList(mTermCourseId, mStudentChooseId)
    }

    override fun startObserve() {
        mViewModel.mCatalogueStatus.observe(this, Observer {
            it.showSuccess?.let { list ->
                if (list.isNullOrEmpty()) {
                    requireView().findViewById<LoadingLayout>(R.id.loading).showEmpty()
                } else {
                    list.forEach {
                        // Every top-level item is marked expanded before setList.
                        it.isExpanded = true
                    }
                    mAdapter.setList(list)
                    requireView().findViewById<LoadingLayout>(R.id.loading).showContent()
                    // 刷新目录后恢复选中活动
                    if (isRefresh){
                        isRefresh = false
                        // setList has replaced the data, so the mark is restored by id.
                        mAdapter.setLearning(lateActId)
                    }
                    if (!mActId.isNullOrEmpty()){
                        // 首次进入时选中指定活动
                        lateActId = mActId
                        // setLearning returns the adapter position of the activity, and that row
                        // is then read as an ActBean.
                        val index = mAdapter.setLearning(mActId!!)
                        val actBean = mAdapter.getItem(index) as ActBean
                        // Scrolls to three rows above the target when the index is greater than 3.
                        // For example, index 7 scrolls to 4, while index 3 stays at 3.
                        val position = if (index > 3){
                            index - 3
                        }else{
                            index
                        }
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.scrollToPosition(position)
                        // 记录点击的活动
                        Constants.clickAct = actBean.actId
                        LiveEventBus.get(Constants.act_click, ActInfo::class.java)
                            .post(
                                ActInfo(
                                    actBean.actId,
                                    actBean.actName,
                                    actBean.actType
                                )
                            )
                        mActId = null
                    }
                }
            }
            it.showError?.let { error ->
                showToast(error)
                requireView().findViewById<LoadingLayout>(R.id.loading).showError()
            }
            // This check runs on every status, separate from the success and error branches, and a
            // 401 logs the user out.
            if (it.errorCode == 401){
                LogoutUtils.logOut()
            }
        })
    }

    override fun initVM(): CourseCatalogueViewModel {
        return getViewModel()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_course_catalogue
    }

    companion object {
        /**
         * Any of the three ids may be null; they are stored in the fragment arguments and read
         * back by the lazy fields and initView.
         */
        fun newInstance(
            termCourseId : String?,
            studentChooseId : String?,
            actId: String?,
        ) = CourseCatalogueFragment().apply {
            arguments = Bundle().apply {
                putString("TermCourseId", termCourseId)
                putString("StudentChooseId", studentChooseId)
                putString("ActId", actId)
            }
        }
    }
}
