/*
 * Downloads one study file named in the intent into Constants.downLoadPath and shows its progress.
 * startActivity packs the name, type and URL into extras. initView shows the name and type, and
 * initData checks the name and then starts a FileDownloader task whose listener drives the
 * progress bar and status text. The request sends apiDomain as Referer. Pending and paused events
 * leave the screen unchanged.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.ext.apiDomain
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.vm.LearnDownLoadViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File
import kotlinx.android.synthetic.main.activity_learn_down_load.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 学习资料下载
 */
class LearnDownLoadActivity : BaseVMActivity<LearnDownLoadViewModel>() {

    companion object {
        /**
         * The three extra keys must match the getStringExtra calls in this class.
         */
        fun startActivity(context: Context, fileName: String, fileType: String, fileUrl: String) {
            val intent = Intent(context, LearnDownLoadActivity::class.java)
            val bundle = Bundle()
            bundle.putString("FileName", fileName)
            bundle.putString("FileType", fileType)
            bundle.putString("FileUrl", fileUrl)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Lazy, so the intent is read after the activity has one. A missing extra becomes an empty
     * string.
     */
    private val mFileName by lazy { intent.getStringExtra("FileName") ?: "" }

    override fun setLayoutId(): Int = R.layout.activity_learn_down_load

    override fun initVM(): LearnDownLoadViewModel = getViewModel()

    override fun startObserve() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvFileName.text = "$mFileName（${intent.getStringExtra("FileType")}）"
    }

    /**
     * File.name keeps only the text after the last separator. A name like docs/a.pdf gives a.pdf,
     * differs, and stops before any download starts. An empty name passes this check.
     */
    override fun initData() {
        // 文件名不能带路径
        if (File(mFileName).name != mFileName) {
            tvStatus.text = "下载出错，请稍后重试"
            return
        }
        tvStatus.text = "正在下载"
        FileDownloader.getImpl()
            .create(intent.getStringExtra("FileUrl"))
            .addHeader("Referer", apiDomain)
            .setPath("${Constants.downLoadPath}/$mFileName")
            .setCallbackProgressTimes(500)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    // Multiplying as Long before dividing avoids Int overflow once soFarBytes
                    // passes about 21 MB, and gives whole percents: 30 of 120 bytes gives 25. A
                    // non-positive total skips the update.
                    if (totalBytes > 0) progressBar.progress = (soFarBytes * 100L / totalBytes).toInt()
                }

                override fun completed(task: BaseDownloadTask?) {
                    // Set outright, since the last throttled progress callback may stop short of
                    // the total.
                    progressBar.progress = 100
                    tvStatus.text = "下载成功：${task?.targetFilePath}"
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    tvStatus.text = "下载出错，请稍后重试"
                }

                // The library calls warn when an equal task is already running. This screen
                // reports it the same way as an error.
                override fun warn(task: BaseDownloadTask?) {
                    tvStatus.text = "下载出错，请稍后重试"
                }
            }).start()
    }
}
