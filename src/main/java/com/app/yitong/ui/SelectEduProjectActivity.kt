/*
 * Lets the user choose an education project and then loads a token and user info before leaving.
 * The stored college list arrives from UserCase as a string, which is converted to a list, used to
 * set the major status and handed to the adapter. The select button starts a two-step chain in the
 * view model: getToken, and when that ends, getInfo. When info loads, type 1 opens MainActivity,
 * type 2 posts refresh_main, and the screen closes. Constants.needToken is false while the token
 * request runs and is set back to true when it ends or fails.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.db.CollegeConverter
import com.app.yitong.data.db.UserCase
import com.app.yitong.ext.setMajorStatus
import com.app.yitong.ui.adapter.SelectEduProjectAdapter
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.util.LogoutUtils
import com.app.yitong.vm.SelectEduProjectViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_select_edu_project.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SelectEduProjectActivity : BaseVMActivity<SelectEduProjectViewModel>() {
    /**
     * getInt yields 0 for a missing key and null only without extras. Any value other than 1 or 2
     * leaves the back button as laid out and only finishes after info loads.
     */
    private val mType by lazy {
        intent.extras?.getInt("Type")
    }
    private val mAdapter by lazy {
        SelectEduProjectAdapter()
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Type 1 hides the back button so the user must choose; type 2 shows it and lets the left
        // button close the screen.
        if (mType == 1) {
            titleBar.leftImageButton.isVisible = false
        } else if (mType == 2) {
            titleBar.leftImageButton.isVisible = true
            titleBar.setListener { _, action, _ ->
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) finish()
            }
        }
        recycleView.adapter = mAdapter
        UserCase().getUserCollegeList().observe(this) {
            // A null or empty stored string is ignored, leaving the list unchanged.
            if (it.isNullOrEmpty()) return@observe
            val result = CollegeConverter().stringToObject(it)
            if (!result.isNullOrEmpty()) {
                // More than one college gives true. A single college with exactly one major gives
                // false. A single college with zero or two or more majors gives true.
                if (result.size > 1) {
                    setMajorStatus(true)
                } else {
                    if (!result[0].majorList.isNullOrEmpty() && result[0].majorList?.size == 1) {
                        setMajorStatus(false)
                    } else {
                        setMajorStatus(true)
                    }
                }
                mAdapter.setList(result)
            }
        }
        sbSelect.setOnClickListener {
            val result = mAdapter.getChecked()
            // With nothing checked, only a toast is shown and no request is sent.
            if (result == null) {
                showToast("请先选择教育项目")
                return@setOnClickListener
            }
            // needToken is set false before the request; both the showEnd and showError branches
            // below set it back to true.
            Constants.needToken = false
            mViewModel.getToken(mAdapter.getCheckedUserId(), result.studentEnrollId)
        }
        //有选中项时启用选择按钮
        LiveEventBus.get(Constants.edu_select, Boolean::class.java)
            .observe(this) {
                // This only enables the button and never disables it again.
                // A tap only checks for a choice; the choice is stored on confirm.
                if (it && mAdapter.getCheckedUserId() != null) {
                    sbSelect.isEnabled = true
                }
            }
    }

    override fun startObserve() {
        mViewModel.run {
            mTokenStatus.observe(this@SelectEduProjectActivity) {
                if (it.showLoading) {
                    showProgressDialog("正在加载中")
                } else {
                    dismissProgressDialog()
                }
                // showEnd dismisses the dialog even if showLoading was also set. It then starts
                // getInfo, so info is requested only after the token step ends.
                if (it.showEnd) {
                    dismissProgressDialog()
                    Constants.needToken = true
                    mViewModel.getInfo()
                }
                it.showError?.let { message ->
                    Constants.needToken = true
                    dismissProgressDialog()
                    showToast(message)
                }
            }
            mInfoStatus.observe(this@SelectEduProjectActivity) {
                if (it.showLoading) {
                    showProgressDialog("正在加载中")
                } else {
                    dismissProgressDialog()
                }
                if (it.showEnd) {
                    dismissProgressDialog()
                    // Type 1 goes on to the main screen, while type 2 tells the existing main
                    // screen to refresh. Either way this screen closes.
                    if (mType == 1) {
                        ActivityUtils.startActivity(MainActivity::class.java)
                    } else if (mType == 2) {
                        LiveEventBus.get(Constants.refresh_main, Boolean::class.java)
                            .post(true)
                    }
                    finish()
                }
                it.showError?.let { message ->
                    dismissProgressDialog()
                    showToast(message)
                }
                it.errorCode?.let { code ->
                    when (code) {
                        // Only 401 logs the user out; any other code has no effect beyond a
                        // showError message, if one is set.
                        401 -> LogoutUtils.logOut()
                    }
                }
            }
        }
    }

    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_select_edu_project
    }

    override fun initVM(): SelectEduProjectViewModel {
        return getViewModel()
    }


    companion object {
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, SelectEduProjectActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("Type", type)//1自动登录后判断是否需要选择专业2点击区分品牌进入选择
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }
}
