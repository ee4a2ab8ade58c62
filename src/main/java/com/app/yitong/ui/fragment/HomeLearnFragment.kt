/*
 * Hosts the learning tab as a Tencent X5 WebView inside a pull-to-refresh layout, loads a fixed H5
 * page and links it to native code. initView sets up the status bar, refresh behaviour, web
 * clients, settings and the "Phone" JavaScript bridge before loading the page, and subscribes to
 * two event-bus channels. Link clicks to http/https addresses open in CustomWebActivity instead of
 * the current view. The page calls CustomWebApp to ask for token or user data, which comes back
 * through appCallback as escaped JSON, and to switch pull-to-refresh through refreshFlag, which
 * the scroll listener respects.
 */
package com.app.yitong.ui.fragment

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.UserInfo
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
import com.app.yitong.ui.base.BaseFragment
import com.app.yitong.util.LogoutUtils
import com.app.yitong.view.CustomWebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_home_learn.*

/**
 * @Desc:学习
 */
class HomeLearnFragment : BaseFragment() {

    //webview是否可以触发刷新
    private var refreshFlag = true

    // Used both as the first page loaded and as the reference site that goNativeWeb checks
    // requested URLs against.
    private val pageUrl = "https://app.h5.example/#/pages/tabs/learn/index"

    override fun setLayoutResId(): Int = R.layout.fragment_home_learn

    override fun initView() {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init()
        BarUtils.addMarginTopEqualStatusBarHeight(refreshLayout)

        // A pull reloads the page; the refresh animation is only finished in onProgressChanged
        // once progress reaches 100.
        refreshLayout.setOnRefreshListener { webView.reload() }
        refreshLayout.setEnableLoadMore(false)
        webView.setOnScrollListener(object : CustomWebView.IScrollListener {
            override fun onScrollChanged(scrollY: Int) {
                // While the page has turned refresh off, refreshFlag is false and scrolling never
                // turns it back on; otherwise refresh is allowed only at the top (scrollY <= 0),
                // so a downward drag mid-page scrolls instead.
                if (refreshFlag) {
                    if (scrollY <= 0) {
                        refreshLayout.setEnableRefresh(true)
                    } else {
                        refreshLayout.setEnableRefresh(false)
                    }
                }
            }

        })

        webView.webViewClient = CustomerWebClient()
        webView.webChromeClient = CustomerWebChromeClient()
        //消费长按事件，不做处理
        webView.setOnLongClickListener { true }
        webView.settings.cacheMode = LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Images are held back during the first load and released when progress hits 100 in
        // CustomerWebChromeClient.
        webView.settings.blockNetworkImage = true
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        // Exposes CustomWebApp to page scripts as window.Phone, so every @JavascriptInterface
        // method in it can be called by the loaded page.
        webView.addJavascriptInterface(CustomWebApp(), "Phone")
        webView.loadUrl(pageUrl)

        // refresh_main reloads the whole page, while refresh_catalogue below only asks the loaded
        // page to run its own appCallRefreshCourse function.
        LiveEventBus
            .get(Constants.refresh_main, Boolean::class.java)
            .observe(this) {
                webView.reload()
            }

        LiveEventBus
            .get(Constants.refresh_catalogue, Boolean::class.java)
            .observe(this) {
                webView.loadUrl("javascript:appCallRefreshCourse()")
            }
    }

    override fun initData() {

    }

    inner class CustomerWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * An empty URL string falls through to default handling; http/https URLs open in
         * CustomWebActivity; any other scheme is consumed by returning true, so nothing is loaded
         * and the current page stays.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            //返回true 执行本地操作
            if (shouldInterceptUrl(request?.url.toString())) return super.shouldOverrideUrlLoading(view, request)
            //以http://或https://开头的url用第二个h5打开
            if (isValidUrl(request?.url.toString())) CustomWebActivity.startActivity(requireContext(), request?.url.toString())

            return true
        }

        /**
         * String-URL overload with the same three-way decision as the request-based one.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            //返回true 执行本地操作
            if (shouldInterceptUrl(url)) return super.shouldOverrideUrlLoading(view, url)
            if (isValidUrl(url)) CustomWebActivity.startActivity(requireContext(), url!!)

            return true
        }

    }

    /**
     * 判断 URL 是否包含完整的协议
     *
     * @param url 待判断的 URL
     * @return 如果包含协议，则返回 true，否则返回 false
     */
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }

        // 判断是否以 http:// 或 https:// 开头
        return url.startsWith("http://") || url.startsWith("https://")
    }

    /**
     * 判断url是否应该拦截，null或空字符串拦截
     * @return 拦截true
     */
    fun shouldInterceptUrl(url: String?): Boolean = url.isNullOrEmpty()

    /**
     * 转义 json 后拼成调用 appCallback 的 javascript url
     */
    private fun appCallbackUrl(json: String): String =
        "javascript:appCallback('" + json.replace("\\", "\\\\").replace("'", "\\'") + "')"

    inner class CustomerWebChromeClient : WebChromeClient() {
        //监测加载的进度
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // At 100 the page has finished loading, so held-back images are released and any
            // running pull-to-refresh is ended.
            if (newProgress == 100) {
                webView.settings.blockNetworkImage = false
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh(true)
                }
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    inner class CustomWebApp {

        /**
         * 刷新
         */
        @JavascriptInterface
        fun doRefresh() {
            // Bridge methods are called off the main thread, so all view work is posted to the UI
            // thread.
            ThreadUtils.runOnUiThread {
                webView.reload()
            }
        }

        /**
         * web 打开 native web
         */
        @JavascriptInterface
        fun goSecondWeb(url: String) {
            // Opens the given string in CustomWebActivity with no scheme check, unlike link
            // clicks, which need http/https.
            ThreadUtils.runOnUiThread {
                CustomWebActivity.startActivity(requireContext(), url)
            }
        }

        /**
         * 在当前 webView 中加载 url
         */
        @JavascriptInterface
        fun goNativeWeb(url: String) {
            // The same-site check runs on the calling thread before anything is posted; a URL that
            // fails it is dropped without any reply to the page.
            if (!isSameSite(pageUrl, url)) return
            ThreadUtils.runOnUiThread {
                webView.loadUrl(url)
            }
        }

        /**
         * token 过期
         */
        @JavascriptInterface
        fun tokenOverdue() {
            ThreadUtils.runOnUiThread {
                // Both tokenOverdue and goLogin end in the same LogoutUtils.logOut call on the UI
                // thread.
                LogoutUtils.logOut()
            }
        }

        /**
         * 需要token
         */
        @JavascriptInterface
        fun needToken() {
            ThreadUtils.runOnUiThread {
                // Wrapped in WebHostBody tagged "needToken" so the page's appCallback can tell
                // which request this answers; every value is read from the getters at call time.
                val json = GsonUtils.toJson(
                    WebHostBody(
                        "needToken", WebTokenBody(
                            token = getToken(),
                            apiDomain = getApiDomain(),
                            versionInfo = AppUtils.getAppVersionName(),
                            orgName = getOrgName(),
                            majorLevel = getMajorLevel(),
                            majorName = getMajorName(),
                            h5Domain = getH5Url(),
                            majorStatus = getMajorStatus()
                        )
                    )
                )
                // appCallbackUrl doubles backslashes first and then escapes single quotes, so
                // {"a":"it's"} becomes appCallback('{"a":"it\'s"}'); reversing the order would
                // double the backslash just added before the quote.
                webView.loadUrl(appCallbackUrl(json))
            }
        }

        /**
         * 需要UserInfo
         */
        @JavascriptInterface
        fun needUserInfo() {
            //获取本地的用户信息
            ThreadUtils.runOnUiThread {
                // Each call registers a new observer owned by this fragment, and the page gets an
                // appCallback tagged "needUserInfo" for each UserInfo delivered.
                UserInfoCase().getUserInfo()
                    .observe(this@HomeLearnFragment) { info: UserInfo ->
                        //返回给web的参数
                        val json = GsonUtils.toJson(
                            WebHostBody(
                                "needUserInfo",
                                WebUserInfoBody(
                                    studentId = info.studentId,
                                    studentName = info.studentName,
                                    headImage = info.headImage
                                )
                            )
                        )
                        webView.loadUrl(appCallbackUrl(json))
                    }
            }
        }

        /**
         * 退出登录调转到登录界面
         */
        @JavascriptInterface
        fun goLogin() {
            ThreadUtils.runOnUiThread {
                LogoutUtils.logOut()
            }
        }

        /**
         * 禁止下拉刷新
         */
        @JavascriptInterface
        fun disableRefresh() {
            // The flag is set on the bridge thread before posting, so the scroll listener stops
            // turning refresh back on right away; the layout itself is changed on the UI thread.
            refreshFlag = false
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(false)
            }
        }

        /**
         * 允许下拉刷新
         */
        @JavascriptInterface
        fun openRefresh() {
            // Restoring the flag lets the scroll listener take over again; refresh is on at once
            // even if the page is scrolled down, until the next scroll event turns it off.
            refreshFlag = true
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(true)
            }
        }
    }

}
