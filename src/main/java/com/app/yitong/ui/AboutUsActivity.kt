/*
 * Shows the installed version name and checks for an update on tap. The tap turns
 * Constants.needToken off before asking the view model, and the observer turns it back on when a
 * success or an error arrives. A matching version code shows a tip; any other opens
 * CheckUpdateActivity.
 */
package com.app.yitong.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.vm.AboutUsViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import kotlinx.android.synthetic.main.activity_about_us.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 关于我们
 */
class AboutUsActivity : BaseVMActivity<AboutUsViewModel>() {

    override fun setLayoutId(): Int = R.layout.activity_about_us

    override fun initVM(): AboutUsViewModel = getViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        tvVersion.text = "当前版本: ${AppUtils.getAppVersionName()}"
        // 检查更新
        tvCheckUpdate.setOnClickListener {
            // Cleared before getUpdate is called. Both result branches below restore it.
            Constants.needToken = false
            mViewModel.getUpdate()
        }
    }

    override fun initData() {
    }

    override fun startObserve() {
        mViewModel.mUpdateModel.observe(this, Observer {
            // Every emission decides the dialog, so any non-loading state closes it.
            if (it.showLoading) showProgressDialog("正在加载") else dismissProgressDialog()
            it.showSuccess?.let { bean ->
                Constants.needToken = true
                // Only equality is tested. A server version lower than the installed one, such as
                // 11 against 12, also opens the update page.
                if (AppUtils.getAppVersionCode() == bean.versionNumber) {
                    showSuccessTip("当前是最新版本")
                } else {
                    ActivityUtils.startActivity(CheckUpdateActivity::class.java)
                }
            }
            it.showError?.let { error ->
                Constants.needToken = true
                showToast(error)
            }
        })
    }
}
