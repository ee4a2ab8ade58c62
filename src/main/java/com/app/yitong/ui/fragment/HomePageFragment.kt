/*
 * Hosts the home tab as one web page in a WebView inside a pull-to-refresh layout, and bridges
 * that page to the app. initView sets up the layout, the WebView settings and clients, registers
 * CustomWebApp under the name "Phone" and loads pageUrl, and a Constants.refresh_main event
 * reloads it. Tapped http or https links open in CustomWebActivity instead of this WebView. The
 * page calls back through the bridge to reload, navigate, log out, toggle refresh, or request
 * token and user data, which are answered by calling appCallback with JSON. refreshFlag is shared
 * between the bridge and the scroll listener.
 */
package com.app.yitong.ui.fragment

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.UserInfo
import com.app.yitong.data.bean.body.WebHostBody
import com.app.yitong.data.bean.body.WebTokenBody
import com.app.yitong.data.bean.body.WebUserInfoBody
import com.app.yitong.data.db.UserInfoCase
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.isSameSite
import com.app.yitong.ext.majorLevel
import com.app.yitong.ext.majorName
import com.app.yitong.ext.majorStatus
import com.app.yitong.ext.orgName
import com.app.yitong.ext.token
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
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_home_page.*

class HomePageFragment : BaseFragment() {
    override fun initView() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
        // Adds a top margin equal to the status bar height so the content sits below the white
        // status bar set just above.
        BarUtils.addMarginTopEqualStatusBarHeight(refreshLayout)
        refreshLayout.setOnRefreshListener {
            webView.reload()
        }
        refreshLayout.setEnableLoadMore(false)
        webView.setOnScrollListener(object : CustomWebView.IScrollListener {
            override fun onScrollChanged(scrollY: Int) {
                // Pull-to-refresh is allowed only while the page is scrolled to the top, and once
                // the page has called disableRefresh, scrolling back to the top no longer turns it
                // on.
                if (refreshFlag) {
                    if (scrollY <= 0) {
                        refreshLayout.setEnableRefresh(true)
                    } else {
                        refreshLayout.setEnableRefresh(false)
                    }
                }
            }
        })
        webView.setWebViewClient(CustomerWebClient())
        webView.setWebChromeClient(CustomerWebChromeClient())
        // Returning true consumes every long press, so the WebView's default long-press behaviour
        // never runs.
        webView.setOnLongClickListener {
            true
        }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Images stay blocked during loading and are unblocked in onProgressChanged at 100, so the
        // text renders before images are fetched.
        webView.settings.blockNetworkImage = true
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        // The page reaches the annotated methods of CustomWebApp as window.Phone, for example
        // Phone.needToken().
        webView.addJavascriptInterface(CustomWebApp(), "Phone")
        webView.loadUrl(pageUrl)
        //接收消息
        LiveEventBus.get(Constants.refresh_main, Boolean::class.java)
            .observe(this, Observer<Boolean> {
                webView.reload()
            })
    }

    // Written by disableRefresh and openRefresh and read by the scroll listener; when false,
    // scrolling to the top does not re-enable pull-to-refresh.
    private var refreshFlag = true

    private val pageUrl = "https://app.h5.example/#/pages/tabs/home/index"

    override fun initData() {
    }

    override fun setLayoutResId() = R.layout.fragment_home_page

    inner class CustomerWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * Any non-empty URL is handled here: an http or https link opens a new CustomWebActivity,
         * anything else is dropped, and returning true keeps this WebView on its page. A null
         * request gives the string "null", which is non-empty and not http, so it is dropped.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return if (shouldInterceptUrl(request?.url.toString())) {
                super.shouldOverrideUrlLoading(view, request)
            } else {
                if (isValidUrl(request?.url.toString())) {
                    CustomWebActivity.startActivity(requireContext(), request?.url.toString())
                }
                true
            }
        }

        /**
         * Same rule as the request-based overload; url!! cannot throw here because isValidUrl
         * returns false for null.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return if (shouldInterceptUrl(url)) {
                super.shouldOverrideUrlLoading(view, url)
            } else {
                if (isValidUrl(url)) {
                    CustomWebActivity.startActivity(requireContext(), url!!)
                }
                true
            }
        }
    }

    inner class CustomerWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // At 100 the load is complete, so images are unblocked and a refresh started by the
            // pull gesture is ended as successful.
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
         * Bridge calls do not arrive on the main thread, so each method posts its view work to the
         * UI thread.
         */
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
            // Only URLs that isSameSite accepts against pageUrl are loaded into this WebView;
            // other URLs are ignored.
            if (!isSameSite(pageUrl, url)) return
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
                val body = WebTokenBody(
                    token,
                    apiDomain,
                    AppUtils.getAppVersionName(),
                    orgName,
                    majorLevel,
                    majorName,
                    h5Url,
                    majorStatus
                )
                val webHostBody = WebHostBody("needToken", body)
                // Backslashes are doubled before single quotes are escaped, so the JSON fits
                // inside the single-quoted literal passed to appCallback. Reversing the order
                // would double the backslash added for each quote; for example it's becomes it\'s.
                val jsonStr = GsonUtils.toJson(webHostBody).replace("\\", "\\\\").replace("'", "\\'")
                webView.loadUrl("javascript:appCallback('${jsonStr}')")
            }
        }

        @JavascriptInterface
        fun needUserInfo() {
            ThreadUtils.runOnUiThread {
                // Each call adds an observer tied to the fragment's lifecycle, and every value
                // delivered to it sends another appCallback with studentId, studentName and
                // headImage.
                UserInfoCase().getUserInfo().observe(this@HomePageFragment, Observer<UserInfo> {
                    val body = WebUserInfoBody(it.studentId, it.studentName, it.headImage)
                    val webHostBody = WebHostBody("needUserInfo", body)
                    val jsonStr = GsonUtils.toJson(webHostBody).replace("\\", "\\\\").replace("'", "\\'")
                    webView.loadUrl("javascript:appCallback('${jsonStr}')")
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
            // The flag is set before the UI post, so a scroll event handled after this call can no
            // longer re-enable refresh.
            refreshFlag = false
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(false)
            }
        }

        @JavascriptInterface
        fun openRefresh() {
            refreshFlag = true
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(true)
            }
        }
    }

    fun isValidUrl(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            url.startsWith("http://") || url.startsWith("https://")
        }
    }

    // True only for null or empty URLs, which shouldOverrideUrlLoading leaves to the default
    // handling.
    fun shouldInterceptUrl(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            true
        } else {
            false
        }
    }
}
