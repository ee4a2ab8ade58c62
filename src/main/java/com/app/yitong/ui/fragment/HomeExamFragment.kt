/*
 * Shows an exam web page in a Tencent X5 WebView wrapped in a pull-to-refresh layout. initData
 * asks the view model for URL info, and startObserve reacts by storing any returned H5 address and
 * then loading it with Constants.Home_Exam_Url and the token. Links the page follows are opened in
 * CustomWebActivity, not in place. A JavaScript bridge named "Phone" lets the page reload,
 * navigate, log out, toggle refresh and request session data, which is returned through the page's
 * appCallback. refreshFlag is shared by the scroll listener and the bridge and decides whether
 * scrolling may re-enable pull-to-refresh.
 */
package com.app.yitong.ui.fragment

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.body.WebHostBody
import com.app.yitong.data.bean.body.WebTokenBody
import com.app.yitong.data.bean.body.WebUserInfoBody
import com.app.yitong.data.db.UserInfoCase
import com.app.yitong.ext.getApiDomain
import com.app.yitong.ext.getH5Url
import com.app.yitong.ext.getMajorLevel
import com.app.yitong.ext.getMajorName
import com.app.yitong.ext.getMajorStatus
import com.app.yitong.ext.getOrgName
import com.app.yitong.ext.getToken
import com.app.yitong.ext.isSameSite
import com.app.yitong.ext.setH5Url
import com.app.yitong.ui.CustomWebActivity
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.util.LogoutUtils
import com.app.yitong.view.CustomWebView
import com.app.yitong.vm.HomeExamViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_home_exam.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HomeExamFragment : BaseVMFragment<HomeExamViewModel>() {

    override fun startObserve() {
        // Each emission is checked field by field, so one state can dismiss the dialog, load the
        // page and log out all at once.
        mViewModel.mUrlModel.observe(this, Observer {
            it.apply {
                if (showLoading) {
                    showProgressDialog("正在加载")
                } else {
                    dismissProgressDialog()
                }
                showSuccess?.let {
                    dismissProgressDialog()
                    // An empty or null h5Url keeps the previously stored address, so the load
                    // below falls back to it.
                    if (!it.h5Url.isNullOrEmpty()) {
                        setH5Url(it.h5Url)
                    }
                    // No separator is added here: the token is appended directly after
                    // Home_Exam_Url.
                    val url = getH5Url() + Constants.Home_Exam_Url + getToken()
                    webView.loadUrl(url)
                }
                showError?.let {
                    dismissProgressDialog()
                    showToast(it)
                }
                // A 401 logs out whatever the other fields hold.
                if (errorCode == 401) {
                    LogoutUtils.logOut()
                }
            }
        })
    }

    /**
     * When false, scrolling never re-enables pull-to-refresh. It is set from page JavaScript
     * through disableRefresh and openRefresh.
     */
    private var refreshFlag = true

    override fun initView() {
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .statusBarDarkFont(true).init()
        BarUtils.addMarginTopEqualStatusBarHeight(refreshLayout)
        //下拉更新
        refreshLayout.setOnRefreshListener {
            webView.reload()
        }
        refreshLayout.setEnableLoadMore(false)
        webView.setOnScrollListener(object : CustomWebView.IScrollListener {
            override fun onScrollChanged(scrollY: Int) {
                if (refreshFlag) {
                    // Refresh is allowed only at the top of the page (scrollY <= 0), so a downward
                    // drag mid-page scrolls the web content instead.
                    refreshLayout.setEnableRefresh(scrollY <= 0)
                }
            }
        })
        webView.setWebViewClient(CustomerWebClient())
        webView.setWebChromeClient(CustomerWebChromeClient())
        // Returning true consumes every long click, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener { true }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Images stay blocked until progress reaches 100, where CustomerWebChromeClient unblocks
        // them, so text renders first.
        webView.settings.blockNetworkImage = true
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        // Page scripts reach CustomWebApp as window.Phone, and only its @JavascriptInterface
        // methods are callable.
        webView.addJavascriptInterface(CustomWebApp(), "Phone")
        // The Boolean payload is ignored, and any event on refresh_main reloads the page.
        LiveEventBus.get(Constants.refresh_main, Boolean::class.java).observe(this) {
            webView.reload()
        }
    }

    override fun initData() {
        // The WebView stays blank until this request makes mUrlModel emit a success.
        mViewModel.getUrlInfo()
    }

    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        else return url.startsWith("http://") || url.startsWith("https://")
    }

    fun shouldInterceptUrl(url: String?): Boolean {
        // True here means the WebViewClient below hands null or empty URLs to the default
        // handling.
        if (url.isNullOrEmpty()) return true
        return false
    }

    inner class CustomerWebClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * For non-empty URLs the WebView never navigates itself. http(s) links open in
         * CustomWebActivity, and any other scheme is dropped by returning true. A null request
         * gives the string "null", which is neither empty nor http(s), so that load is consumed.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?, request: WebResourceRequest?
        ): Boolean {
            if (shouldInterceptUrl(request?.url.toString())) {
                return super.shouldOverrideUrlLoading(
                    view, request
                )
            }
            if (isValidUrl(request?.url.toString())) {
                CustomWebActivity.startActivity(requireContext(), request?.url.toString())

            }
            return true
        }

        /**
         * This is the string overload, with the same rules as above. The !! cannot throw, because
         * isValidUrl returns true only for a non-empty url.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (shouldInterceptUrl(url)) {
                return super.shouldOverrideUrlLoading(
                    view, url
                )
            }
            if (isValidUrl(url)) {
                CustomWebActivity.startActivity(requireContext(), url!!)
            }
            return true
        }

    }

    /**
     * Bridge methods run on a WebView background thread, so each view update is posted with
     * ThreadUtils.runOnUiThread.
     */
    inner class CustomWebApp {

        @JavascriptInterface
        fun doRefresh() {
            ThreadUtils.runOnUiThread {
                webView.reload()
            }
        }

        @JavascriptInterface
        fun goSecondWeb(url: String) {
            ThreadUtils.runOnUiThread {
                CustomWebActivity.startActivity(requireContext(), url)
            }
        }

        @JavascriptInterface
        fun goNativeWeb(url: String) {
            // A URL from another site is ignored without notice. Only same-site pages replace the
            // current one in this WebView.
            if (!isSameSite(getH5Url(), url)) return
            ThreadUtils.runOnUiThread {
                webView.loadUrl(url)
            }
        }

        @JavascriptInterface
        fun tokenOverdue() {
            ThreadUtils.runOnUiThread {
                LogoutUtils.logOut()
            }
        }

        @JavascriptInterface
        fun needToken() {
            ThreadUtils.runOnUiThread {
                // Session values are gathered here, tagged with the action name, serialised by
                // Gson and handed to the page's appCallback.
                val webToken = WebTokenBody(
                    token = getToken(),
                    apiDomain = getApiDomain(),
                    versionInfo = AppUtils.getAppVersionName(),
                    orgName = getOrgName(),
                    majorLevel = getMajorLevel(),
                    majorName = getMajorName(),
                    h5Domain = getH5Url(),
                    majorStatus = getMajorStatus()
                )
                val webHostBody = WebHostBody("needToken", webToken)
                val body = GsonUtils.toJson(webHostBody)
                // escape for the single-quoted JS string literal
                val escaped = body.replace("\\", "\\\\").replace("'", "\\'")
                webView.loadUrl("javascript:appCallback('" + escaped + "')")
            }
        }

        @JavascriptInterface
        fun needUserInfo() {
            ThreadUtils.runOnUiThread {
                // Each call registers a new observer bound to the fragment lifecycle, and every
                // user-info emission sends another appCallback.
                UserInfoCase().getUserInfo().observe(this@HomeExamFragment, Observer {
                    val webUserInfo = WebUserInfoBody(
                        studentId = it.studentId,
                        studentName = it.studentName,
                        headImage = it.headImage
                    )
                    val webHostBody = WebHostBody("needUserInfo", webUserInfo)
                    val body: String = GsonUtils.toJson(webHostBody)
                    // escape for the single-quoted JS string literal
                    val escaped = body.replace("\\", "\\\\").replace("'", "\\'")
                    webView.loadUrl("javascript:appCallback('" + escaped + "')")
                })
            }
        }

        @JavascriptInterface
        fun goLogin() {
            ThreadUtils.runOnUiThread {
                LogoutUtils.logOut()
            }
        }

        @JavascriptInterface
        fun disableRefresh() {
            // The flag changes immediately on the bridge thread, so the scroll listener stops
            // re-enabling refresh even before the posted disable runs.
            refreshFlag = false
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(false)
            }
        }

        @JavascriptInterface
        fun openRefresh() {
            // Refresh is re-enabled at once, even mid-page. The next scroll event then narrows it
            // back to the top-only rule.
            refreshFlag = true
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(true)
            }
        }
    }

    inner class CustomerWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Full progress also ends a spinner started by pull-to-refresh, because
            // webView.reload() triggers a load that reaches 100.
            if (newProgress == 100) {
                webView.settings.blockNetworkImage = false
                if (refreshLayout.isRefreshing) refreshLayout.finishRefresh(true)
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    /**
     * The view model is resolved through Koin's getViewModel and is scoped to this fragment.
     */
    override fun initVM(): HomeExamViewModel = getViewModel()

    override fun setLayoutResId(): Int = R.layout.fragment_home_exam

}
