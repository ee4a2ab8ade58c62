/*
 * Shows the installed version name, asks CheckUpdateViewModel for update information, and shows
 * the returned version's name and release notes. A tap on the update button downloads the APK with
 * FileDownloader into Constants.downLoadPath, draws the progress bar and hands the finished file
 * to the system installer. The cancel icon pauses every download, and the paused callback then
 * swaps the views back. Constants.needToken is cleared before the update request and set back to
 * true on both success and error.
 */
package com.app.yitong.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.ext.apiDomain
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.vm.CheckUpdateViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import java.io.File
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_check_update.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CheckUpdateActivity : BaseVMActivity<CheckUpdateViewModel>() {

    /**
     * Stays null until the observer delivers a successful result, and downLoad refuses to start
     * while it is null.
     */
    private var mVersionBean: VersionBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) finish()
        }

        tv_version.text = "当前版本: ${AppUtils.getAppVersionName()}"

        // 下载
        tvUpdate.setOnClickListener {
            llProgress.visibility = View.VISIBLE
            tvUpdate.visibility = View.GONE
            downLoad()
        }

        // 取消下载
        ivCancel.setOnClickListener {
            llProgress.visibility = View.GONE
            tvUpdate.visibility = View.VISIBLE
            FileDownloader.getImpl().pauseAll()
        }
    }

    override fun initData() {
        // Cleared only for this request; both result branches in startObserve set it back to true.
        Constants.needToken = false
        mViewModel.getUpdate()
    }

    override fun startObserve() {
        // Each emission may carry a loading flag, a success value or an error message, and each
        // part is handled on its own.
        mViewModel.mUpdateModel.observe(this, Observer {
            //是否显示加载中
            if (it.showLoading) showProgressDialog("正在加载") else dismissProgressDialog()
            //获取结果
            it.showSuccess?.run {
                Constants.needToken = true
                dismissProgressDialog()
                initVersion(this)
            }
            //获取异常
            it.showError?.run {
                Constants.needToken = true
                dismissProgressDialog()
                showToast(this)
            }
        })
    }

    /**
     *  显示新版本信息
     */
    private fun initVersion(versionBean: VersionBean) {
        mVersionBean = versionBean
        tvVersionContent.text = versionBean.versionContent
        tv_version_new.text = "已有新版本：${versionBean.versionName}"
    }

    private fun downLoad() {
        val referer = apiDomain
        // When mVersionBean is null the template still yields a name, so the null check below must
        // run before any download starts.
        val fileName = "${mVersionBean?.versionName}.apk"
        // The name comparison rejects version names that hold a path separator: for versionName
        // "a/b", File("a/b.apk").name is "b.apk", which differs, so nothing is written outside the
        // download folder.
        if (mVersionBean == null || File(fileName).name != fileName) {
            showToast("下载出错，请稍后重试")
            llProgress.visibility = View.GONE
            tvUpdate.visibility = View.VISIBLE
            return
        }
        // 下载
        FileDownloader.getImpl()
            .create(mVersionBean?.downUrl)
            .addHeader("Referer", referer)
            .setPath("${Constants.downLoadPath}/$fileName")
            .setCallbackProgressTimes(500)
            .setListener(object : FileDownloadListener() {
                // Handled like error, with a toast and the update button restored so the user can
                // retry.
                override fun warn(task: BaseDownloadTask?) {
                    showToast("下载出错，请稍后重试")
                    llProgress.visibility = View.GONE
                    tvUpdate.visibility = View.VISIBLE
                }

                // The update button stays hidden after success, so it cannot start a second
                // download of the same file.
                override fun completed(task: BaseDownloadTask?) {
                    llProgress.visibility = View.GONE
                    ToastUtils.showShort("下载成功")
                    AppUtils.installApp(task?.targetFilePath)
                }

                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                // Also reached after the cancel icon calls pauseAll, so both paths end with the
                // same view state.
                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    llProgress.visibility = View.GONE
                    tvUpdate.visibility = View.VISIBLE
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    showToast("下载出错，请稍后重试")
                    llProgress.visibility = View.GONE
                    tvUpdate.visibility = View.VISIBLE
                }

                // The ratio is rounded to two decimals before scaling, for example 1234 of 5000
                // bytes gives 0.2468, then 0.25, then progress 25.
                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    // 保留2位小数并且四舍五入
                    val round = BigDecimal(soFarBytes.toDouble() / totalBytes)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toDouble()
                    progressBar.max = 100
                    progressBar.progress = Math.round(round * 100).toInt()
                }
            }).start()
    }

    override fun initVM(): CheckUpdateViewModel = getViewModel()

    override fun setLayoutId(): Int = R.layout.activity_check_update
}
