/*
 * Hosts a web page in a WebView inside a pull-to-refresh layout, and gives the page a JavaScript
 * bridge named "Phone" for requesting data and navigation from the app. initView sets up the view
 * and loads pageUrl. The page then calls bridge methods such as needToken or needCourseInfo, and
 * each answer goes back by loading a javascript:appCallback(...) URL that carries a JSON-encoded
 * WebHostBody. The scroll listener and the bridge share refreshFlag, so the page can switch
 * pull-to-refresh off and scrolling will not switch it back on. Reloads come from pull-to-refresh,
 * the page's doRefresh call and the Constants.refresh_act event.
 */
package com.app.yitong.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.body.CourseInfoBody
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
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_course_comment.*

class CourseCommentFragment : BaseFragment() {

    companion object {
        // 创建实例
        fun newInstance(
            termCourseId: String?,
            studentChooseId: String?,
            actId: String?
        ) = CourseCommentFragment().apply {
            // These three keys must match the ones read by the lazy properties below; a null id is
            // stored as is and read back as null.
            arguments = Bundle().apply {
                putString("TermCourseId", termCourseId)
                putString("StudentChooseId", studentChooseId)
                putString("ActId", actId)
            }
        }
    }

    // Resolved on first access, when the page calls needCourseInfo; requireArguments throws if the
    // fragment was built without arguments.
    private val mTermCourseId by lazy { requireArguments().getString("TermCourseId") }
    private val mStudentChooseId by lazy { requireArguments().getString("StudentChooseId") }
    private val mActId by lazy { requireArguments().getString("ActId") }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_course_comment
    }

    // While true, the scroll listener toggles pull-to-refresh; disableRefresh sets it false so the
    // page's choice is not overridden by scrolling, and openRefresh sets it back.
    private var refreshFlag = true

    // Also the reference address for goNativeWeb, which only loads URLs that isSameSite accepts
    // against it.
    private val pageUrl = "https://app.h5.example/#/pages/learn/comment/index"

    override fun initView() {
        refreshLayout.setOnRefreshListener { webView.reload() }
        refreshLayout.setEnableLoadMore(false)
        webView.setOnScrollListener(object : CustomWebView.IScrollListener {
            override fun onScrollChanged(scrollY: Int) {
                if (refreshFlag) {
                    // Pull-to-refresh is offered only at the top of the page: scrollY 0 enables it
                    // and scrollY 120 disables it, so a downward drag in mid-page scrolls the
                    // content instead.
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
        // Returning true consumes long clicks, which suppresses the WebView's default long-press
        // handling.
        webView.setOnLongClickListener { true }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Images are held back while the page loads and released in onProgressChanged once
        // progress reaches 100.
        webView.settings.blockNetworkImage = true
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        // The page reaches CustomWebApp's @JavascriptInterface methods as window.Phone.
        webView.addJavascriptInterface(CustomWebApp(), "Phone")
        webView.loadUrl(pageUrl)
        // Observed with the fragment as lifecycle owner, so the reload is tied to the fragment's
        // lifecycle.
        LiveEventBus
            .get(Constants.refresh_act, Boolean::class.java)
            .observe(this, Observer {
                webView.reload()
            })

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

    }

    inner class CustomerWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // At 100 the page has loaded, so image loading is unblocked and a spinner started by
            // pull-to-refresh is closed; the spinner stays open if progress never reaches 100.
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

    // Bridge exposed to the page as "Phone"
    inner class CustomWebApp {

        @JavascriptInterface
        fun doRefresh() {
            // Bridge methods are not called on the main thread, so every view access is posted
            // through ThreadUtils.runOnUiThread.
            ThreadUtils.runOnUiThread { webView.reload() }
        }

        @JavascriptInterface
        fun goSecondWeb(url: String) {
            ThreadUtils.runOnUiThread {
                CustomWebActivity.startActivity(requireContext(), url)
            }
        }

        @JavascriptInterface
        fun goNativeWeb(url: String) {
            // The check runs before posting, so a URL from another site is dropped silently, with
            // nothing loaded and no error sent to the page.
            if (!isSameSite(pageUrl, url)) return
            ThreadUtils.runOnUiThread { webView.loadUrl(url) }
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
                // Each value is read when the page asks for it and is not cached in the fragment.
                val params = WebTokenBody(
                    getToken(),
                    getApiDomain(),
                    AppUtils.getAppVersionName(),
                    getOrgName(),
                    getMajorLevel(),
                    getMajorName(),
                    getH5Url(),
                    getMajorStatus()
                )
                val host = WebHostBody("needToken", params)
                //转义后放入单引号JS字符串
                val hostJson = GsonUtils.toJson(host).replace("\\", "\\\\").replace("'", "\\'")
                webView.loadUrl("javascript:appCallback('${hostJson}')")
            }
        }

        @JavascriptInterface
        fun needUserInfo() {
            ThreadUtils.runOnUiThread {
                // Each request creates a new UserInfoCase and adds another observer bound to the
                // fragment; every value it delivers sends one more appCallback.
                val userInfoCase = UserInfoCase()
                userInfoCase.getUserInfo().observe(
                    this@CourseCommentFragment,
                    Observer {
                        val params = WebUserInfoBody(
                            it.studentId,
                            it.studentName,
                            it.headImage
                        )
                        val host = WebHostBody("needUserInfo", params)
                        //转义后放入单引号JS字符串
                        val hostJson = GsonUtils.toJson(host).replace("\\", "\\\\").replace("'", "\\'")
                        webView.loadUrl("javascript:appCallback('${hostJson}')")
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
        fun needCourseInfo() {
            ThreadUtils.runOnUiThread {
                // The second field comes from Constants.clickAct at call time rather than from the
                // fragment's arguments.
                val params = CourseInfoBody(mTermCourseId, Constants.clickAct, mStudentChooseId)
                val host = WebHostBody("needCourseInfo", params)
                val hostJson = GsonUtils.toJson(host)
                webView.loadUrl("javascript:appCallback('${hostJson}')")
            }
        }

        @JavascriptInterface
        fun disableRefresh() {
            // Set before posting, so a scroll event handled in the meantime already sees false and
            // cannot re-enable refresh.
            refreshFlag = false
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(false)
            }
        }

        @JavascriptInterface
        fun openRefresh() {
            // Restored first so that later scrolls toggle refresh by position again; the immediate
            // enable happens even if the page is currently scrolled down.
            refreshFlag = true
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(true)
            }

        }
    }

}
