/*
 * Shows one reading item in a Tencent X5 WebView inside a pull-to-refresh layout and records that
 * the student has read it. The item's info is requested from ReadingViewModel. A successful result
 * is rendered by initRead, as inline HTML or as a URL. When a page load reaches 100 percent,
 * images are unblocked, any refresh is finished and saveStudyRead is called. A finished save posts
 * a catalogue refresh event. A 401 code from either request logs the user out. The back key and
 * the title bar's left button both step back through web history before closing the screen.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.ReadInfoBean
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.util.LogoutUtils
import com.app.yitong.view.CustomWebView
import com.app.yitong.vm.ReadingViewModel
import com.blankj.utilcode.util.ActivityUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_reading.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 功能描述：阅读详情页
 */
class ReadingActivity : BaseVMActivity<ReadingViewModel>() {

    companion object {
        /**
         * Puts the three values into extras under the keys that the lazy fields below read back.
         * Any of them may be null.
         */
        fun startActivity(context: Context, actId: String?, studentChooseId: String?, actName: String?) {
            val intent = Intent(context, ReadingActivity::class.java)
            val bundle = Bundle()
            bundle.putString("ActId", actId)
            bundle.putString("StudentChooseId", studentChooseId)
            bundle.putString("ActName", actName)
            intent.putExtras(bundle)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Lazy, so the extras are read on first use rather than at construction. The value is null
     * when the extra is absent.
     */
    private val mStudentChooseId by lazy {
        intent.extras?.getString("StudentChooseId")
    }

    private val mActId by lazy {
        intent.extras?.getString("ActId")
    }

    private val mActName by lazy {
        intent.extras?.getString("ActName")
    }

    override fun initVM(): ReadingViewModel = getViewModel()

    override fun setLayoutId(): Int {
        return R.layout.activity_reading
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.centerTextView.text = mActName
        titleBar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                when (action) {
                    // Behaves the same as the back key in onKeyDown: it leaves web history first,
                    // then finishes.
                    CommonTitleBar.ACTION_LEFT_BUTTON -> {
                        if (webView.canGoBack()) {
                            webView.goBack()
                        } else {
                            finish()
                        }
                    }
                }
            }
        })
        //下拉刷新
        refreshLayout.setOnRefreshListener {
            // Reloading brings progress back to 100, which ends the refresh animation and calls
            // saveStudyRead again.
            webView.reload()
        }
        refreshLayout.setEnableLoadMore(false)
        initWebView()
    }

    override fun initData() {
        mViewModel.getReadActInfo(mActId, mStudentChooseId)
    }

    override fun startObserve() {
        mViewModel.run {
            mReadActInfoStatus.observe(this@ReadingActivity, Observer {
                // showLoading false dismisses the dialog, so one status object both opens and
                // closes it.
                if (it.showLoading) showProgressDialog("正在加载")
                else dismissProgressDialog()
                //success
                it.showSuccess?.let { list ->
                    dismissProgressDialog()
                    initRead(list)
                }
                //error
                it.showError?.let { error ->
                    dismissProgressDialog()
                    showToast(error)
                }
                /**登录过期 重新登录*/
                it.errorCode?.let { code ->
                    when (code) {
                        // Only 401 is handled; it is treated as an expired login.
                        401 -> LogoutUtils.logOut()
                    }
                }
            })
            mSaveStatus.observe(this@ReadingActivity, Observer {
                // showEnd marks a finished save. Posting true on refresh_catalogue lets catalogue
                // observers reload.
                if (it.showEnd) {
                    //刷新目录
                    LiveEventBus.get(Constants.refresh_catalogue, Boolean::class.java).post(true)
                }
                /**登录过期 重新登录*/
                it.errorCode?.let { code ->
                    when (code) {
                        401 -> LogoutUtils.logOut()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
            // Returning true consumes the back key in both branches, so the default handling never
            // also finishes the activity.
            return true
        }
        return super.onKeyDown(keyCode, event)

    }

    inner class CustomerWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Fires once a load completes. It undoes blockNetworkImage from initWebView, so text
            // appears before network images. Each reload passes here again and saves progress
            // again.
            if (newProgress == 100) {
                webView.settings.blockNetworkImage = false
                if (refreshLayout.isRefreshing) refreshLayout.finishRefresh(true)
                mViewModel.saveStudyRead(mActId, mStudentChooseId)
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }

    }

    inner class CustomerWebClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    private fun initWebView() {
        webView.setOnScrollListener(object : CustomWebView.IScrollListener {
            override fun onScrollChanged(scrollY: Int) {
                // Refresh is enabled only at the top of the page. For example, scrollY 0 allows a
                // pull-to-refresh, while scrollY 120 disables it so the pull scrolls the page
                // instead.
                if (scrollY <= 0) {
                    refreshLayout.setEnableRefresh(true)
                } else {
                    refreshLayout.setEnableRefresh(false)
                }
            }
        })
        webView.webViewClient = CustomerWebClient();//设置WebViewClient
        webView.webChromeClient = CustomerWebChromeClient() //设置WebChromeClient
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener { true }
        webView.settings.run {
            cacheMode = WebSettings.LOAD_DEFAULT
            setJavaScriptEnabled(true)
            domStorageEnabled = true
            allowFileAccess = false
            useWideViewPort = true
            loadWithOverviewMode = true
            defaultTextEncodingName = "UTF-8"
            // Network images stay blocked until onProgressChanged reports 100.
            blockNetworkImage = true
        }
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
    }

    private fun initRead(readInfoBean: ReadInfoBean) {
        //读物类型 1：内容 2：链接地址
        when (readInfoBean.readType) {
            // Type 1 loads readContent as HTML with a null base URL, and type 2 loads readUrl. Any
            // other readType leaves the WebView untouched.
            1 -> webView.loadDataWithBaseURL(null, readInfoBean.readContent, "text/html", "utf-8", null)
            2 -> webView.loadUrl(readInfoBean.readUrl)
        }
    }
}
