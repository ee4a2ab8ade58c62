/*
 * Shows one fixed H5 page in a CustomWebView inside a pull-to-refresh layout, and bridges that
 * page to native screens. initView sets up the refresh layout, a scroll listener that switches
 * pull-to-refresh on and off, the web clients and settings, and the CustomWebApp bridge under the
 * script name "Phone", then loads the page. Bridge calls may arrive off the UI thread, so most of
 * them post to it before touching views or starting activities. Replies go back by loading a
 * javascript: URL that calls appCallback with a JSON string. refreshFlag is shared by the bridge
 * and the scroll listener so the page can keep pull-to-refresh off.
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
import com.app.yitong.ui.CustomWebActivity
import com.app.yitong.ui.LiveStreamingActivity
import com.app.yitong.ui.RecordPlayActivity
import com.app.yitong.ui.base.BaseFragment
import com.app.yitong.util.LogoutUtils
import com.app.yitong.view.CustomWebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class HomeLiveFragment : BaseFragment() {
    /**
     * Written by the bridge methods disableRefresh and openRefresh, and read by the scroll
     * listener; while it is false, scrolling no longer changes whether pull-to-refresh is enabled.
     */
    private var refreshFlag = true;

    /**
     * Loaded once in initView and also used as the reference site for the isSameSite check in
     * goNativeWeb.
     */
    private val pageUrl = "https://h5.app.example/#/pages/tabs/live/index"
    override fun initView() {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init()
        // Adds a top margin equal to the status bar height so the refresh layout starts below the
        // status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Reloads the page; the refresh indicator is closed in onProgressChanged once
                    // progress reaches 100.
                    requireView().findViewById<CustomWebView>(R.id.webView).reload()
                }
            })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        requireView().findViewById<CustomWebView>(R.id.webView)
            .setOnScrollListener(object : CustomWebView.IScrollListener {
                override fun onScrollChanged(scrollY: Int) {
                    // Pull-to-refresh is enabled only while the page is at its top, so a downward
                    // drag inside scrolled content scrolls the page instead; for example, scrollY
                    // 0 enables it and scrollY 120 disables it.
                    if (refreshFlag) {
                        if (scrollY <= 0) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableRefresh(true)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableRefresh(false)
                        }
                    }
                }

            })

        requireView().findViewById<CustomWebView>(R.id.webView)
            .setWebViewClient(CustomerWebClient())
        requireView().findViewById<CustomWebView>(R.id.webView)
            .setWebChromeClient(CustomerWebChromeClient())
        requireView().findViewById<CustomWebView>(R.id.webView).setOnLongClickListener {
            // Returning true consumes the long press, so the web view's default long-press
            // handling does not run.
            return@setOnLongClickListener true
        }
        requireView().findViewById<CustomWebView>(R.id.webView).settings.run {
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            defaultTextEncodingName = "UTF-8"
            // Network images stay blocked until CustomerWebChromeClient clears this flag at 100
            // percent progress.
            blockNetworkImage = true
        }
        requireView().findViewById<CustomWebView>(R.id.webView).settings.run {
            // Pages loaded from file URLs may not read other file URLs or content from any other
            // origin.
            setAllowFileAccessFromFileURLs(false)
            setAllowUniversalAccessFromFileURLs(false)
        }
        // Page scripts reach every @JavascriptInterface method of CustomWebApp through
        // window.Phone.
        requireView().findViewById<CustomWebView>(R.id.webView).addJavascriptInterface(
            CustomWebApp(), "Phone"
        )
        requireView().findViewById<CustomWebView>(R.id.webView)
            .loadUrl(pageUrl)

        // A post on Constants.refresh_main from elsewhere reloads the page, and the fragment is
        // the lifecycle owner of this subscription.
        LiveEventBus.get(Constants.refresh_main, Boolean::class.java).observe(this, Observer {
            requireView().findViewById<CustomWebView>(R.id.webView).reload()
        })
    }

    override fun initData() {
    }

    /**
     * Methods called by page script. They access views or start activities inside runOnUiThread
     * because bridge calls can come in on a non-UI thread.
     */
    inner class CustomWebApp {
        @JavascriptInterface
        fun doRefresh() {
            ThreadUtils.runOnUiThread {
                requireView().findViewById<CustomWebView>(R.id.webView).reload()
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
            // Loads the URL in this web view only when isSameSite accepts it against pageUrl; any
            // other URL is ignored and the page gets no reply.
            if (!isSameSite(pageUrl, url)) return
            ThreadUtils.runOnUiThread {
                requireView().findViewById<CustomWebView>(R.id.webView).loadUrl(url)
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
                // Packs the stored session values and the app version name into the "needToken"
                // reply for the page's appCallback.
                val bean = WebTokenBody(
                    getToken(),
                    getApiDomain(),
                    AppUtils.getAppVersionName(),
                    getOrgName(),
                    getMajorLevel(),
                    getMajorName(),
                    getH5Url(),
                    getMajorStatus(),
                )
                val message = GsonUtils.toJson(
                    WebHostBody(
                        "needToken", bean
                    )
                )
                // Escape for the single-quoted JavaScript string literal
                val escaped = message.replace("\\", "\\\\").replace("'", "\\'")
                // Backslashes are doubled before quotes are escaped; in the other order, the
                // backslash added before each quote would be doubled as well. For example,
                // {"n":"a'b"} becomes {"n":"a\'b"}.
                requireView().findViewById<CustomWebView>(R.id.webView)
                    .loadUrl("javascript:appCallback('${escaped}')")
            }
        }

        @JavascriptInterface
        fun needUserInfo() {
            ThreadUtils.runOnUiThread {
                // Each call registers another observer owned by the fragment, and every emission
                // of the user info is sent to the page as a "needUserInfo" message once for each
                // registered observer.
                UserInfoCase().getUserInfo().observe(this@HomeLiveFragment, Observer {
                    val bean =
                        WebUserInfoBody(
                            it.studentId,
                            it.studentName,
                            it.headImage
                        )
                    val message = GsonUtils.toJson(
                        WebHostBody(
                            "needUserInfo", bean
                        )
                    )
                    // Escape for the single-quoted JavaScript string literal
                    val escaped = message.replace("\\", "\\\\").replace("'", "\\'")
                    requireView().findViewById<CustomWebView>(R.id.webView)
                        .loadUrl("javascript:appCallback('${escaped}')")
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
            // The flag changes right away on the calling thread, and the layout change follows on
            // the UI thread, so the scroll listener cannot re-enable refresh in between.
            refreshFlag = false
            ThreadUtils.runOnUiThread {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .setEnableRefresh(false)
            }
        }

        @JavascriptInterface
        fun openRefresh() {
            // Restores the scroll-driven toggling and enables refresh immediately, even if the
            // page is not scrolled to its top.
            refreshFlag = true
            ThreadUtils.runOnUiThread {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .setEnableRefresh(true)
            }
        }

        @JavascriptInterface
        fun goRecordCourse(url: String, title: String) {
            // Starts the activity directly on the calling thread, unlike the other navigation
            // methods, which post to the UI thread.
            RecordPlayActivity.startActivity(requireContext(), url, title)
        }

        @JavascriptInterface
        fun goLive(roomNumber: String, command: String) {
            ThreadUtils.runOnUiThread {
                // Passes the page's room number and command unchanged to LiveStreamingActivity.
                LiveStreamingActivity.startActivity(requireContext(), roomNumber, command)
            }
        }
    }


    /**
     * Navigation from the page is not loaded in this web view: http and https links open
     * CustomWebActivity, other schemes are dropped, and null or empty URLs go to the default
     * handling.
     */
    inner class CustomerWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // 如果返回false，使用默认处理方式
            // 如果返回true，自己处理
            if (shouldInterceptUrl(request?.url.toString())) {
                return super.shouldOverrideUrlLoading(view, request)
            }
            // When request is null, the URL string becomes "null", which passes shouldInterceptUrl
            // and then fails isValidUrl, so the navigation is simply consumed.
            if (isValidUrl(request?.url.toString())) {
                CustomWebActivity.startActivity(requireContext(), request?.url.toString())
            }
            return true
        }

        /**
         * The string-URL overload applies the same rule; isValidUrl returns true only for a
         * non-empty url, so url is non-null at the !! below.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (shouldInterceptUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url)
            }
            if (isValidUrl(url)) {
                CustomWebActivity.startActivity(requireContext(), url!!)
            }
            return true
        }
    }

    inner class CustomerWebChromeClient() : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // At full progress, network images are unblocked and any running pull-to-refresh ends
            // as successful; when the load was not started by a pull, the layout is left as it is.
            if (newProgress == 100) {
                requireView().findViewById<CustomWebView>(R.id.webView).settings.blockNetworkImage =
                    false
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh(true)
                }
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_home_live
    }

    /**
     * Returns true only for null or empty, which hands the navigation back to the default
     * WebViewClient handling.
     */
    fun shouldInterceptUrl(url: String?): Boolean {
        return url.isNullOrEmpty()
    }

    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        return url.startsWith("http://") || url.startsWith("https://")
    }
}
