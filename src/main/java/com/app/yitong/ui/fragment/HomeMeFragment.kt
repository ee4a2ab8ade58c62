/*
 * Shows the user tab as a web page in a WebView inside a pull-to-refresh layout, and exposes a
 * JavaScript bridge named Phone. Through the bridge the page opens native screens, logs out,
 * switches refresh on or off, and asks for the token or user info. initView wires the status bar,
 * refresh layout, web clients, settings and bridge before the first load. It then reloads the page
 * on pull or on a refresh_main event. The update check that the page starts reports back through
 * the view model's mUpdateModel, which startObserve turns into a dialog, tip, toast or update
 * screen.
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
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.h5Url
import com.app.yitong.ext.isSameSite
import com.app.yitong.ext.majorLevel
import com.app.yitong.ext.majorName
import com.app.yitong.ext.majorStatus
import com.app.yitong.ext.orgName
import com.app.yitong.ext.token
import com.app.yitong.ui.AboutUsActivity
import com.app.yitong.ui.CheckUpdateActivity
import com.app.yitong.ui.ClearCacheActivity
import com.app.yitong.ui.CustomWebActivity
import com.app.yitong.ui.ForgetPassWordActivity
import com.app.yitong.ui.SelectEduProjectActivity
import com.app.yitong.ui.base.BaseVMFragment
import com.app.yitong.util.LogoutUtils
import com.app.yitong.view.CustomWebView
import com.app.yitong.vm.HomeMeViewModel
import com.blankj.utilcode.util.ActivityUtils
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
import kotlinx.android.synthetic.main.fragment_home_me.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HomeMeFragment : BaseVMFragment<HomeMeViewModel>() {

    /**
     * Set by the page through disableRefresh and openRefresh; while false, the scroll listener
     * leaves pull-to-refresh alone so the page's choice holds.
     */
    private var refreshFlag = true

    //这里要填写实际打开的网页地址
    private val pageUrl = "https://mobile.example/#/pages/tabs/user/index"

    override fun setLayoutResId(): Int {
        return R.layout.fragment_home_me
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true)
            .init()
        // Moves the refresh layout below the status bar so the page is not drawn underneath it.
        BarUtils.addMarginTopEqualStatusBarHeight(refreshLayout)
        refreshLayout.setOnRefreshListener {
            webView.reload()
        }
        refreshLayout.setEnableLoadMore(false)
        webView.setOnScrollListener(object : CustomWebView.IScrollListener {
            override fun onScrollChanged(scrollY: Int) {
                // Pull-to-refresh is enabled only at the top of the page, so a downward drag
                // mid-page scrolls instead of refreshing; for example, scrollY 0 enables it and
                // scrollY 120 disables it.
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
        // Returning true consumes every long press, so the WebView's own long-press behaviour does
        // not run.
        webView.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true// 是否允许执行js
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true // 支持自适应
        webView.settings.defaultTextEncodingName = "UTF-8"
        // CustomerWebChromeClient lifts this block once progress reaches 100.
        webView.settings.blockNetworkImage = true // 把图片加载放在最后来加载渲染
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)

        // Registered before loadUrl so the first page load can already call window.Phone.
        webView.addJavascriptInterface(CustomWebApp(), "Phone")
        webView.loadUrl(pageUrl)

        // Any post on refresh_main reloads the page; the posted Boolean itself is ignored.
        LiveEventBus.get(Constants.refresh_main, Boolean::class.java).observe(this) {
            webView.reload()
        }
    }

    /**
     * 自定义WebViewClient
     */
    inner class CustomerWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * Returning true tells the WebView the app handled the link, so this page never navigates
         * in place: http(s) links open in CustomWebActivity and other schemes are dropped. Only an
         * empty URL string goes to the default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            //链接为空时交给默认处理
            if (this@HomeMeFragment.shouldInterceptUrl(request?.url.toString())) {
                return super.shouldOverrideUrlLoading(view, request)
            }
            if (this@HomeMeFragment.isValidUrl(request?.url.toString())) {
                CustomWebActivity.startActivity(requireContext(), request?.url.toString())
            }

            return true
        }

        /**
         * Older overload with the same routing; url!! is reached only after shouldInterceptUrl has
         * ruled out null.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            //链接为空时交给默认处理
            if (this@HomeMeFragment.shouldInterceptUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url)
            }
            if (this@HomeMeFragment.isValidUrl(url)) {
                CustomWebActivity.startActivity(requireContext(), url!!)
            }

            return true
        }
    }

    /**
     * 判断是否为http或https链接
     */
    fun isValidUrl(url: String?): Boolean {
        if (url == null || url.isEmpty()) {
            return false
        }
        return url.startsWith("http://") || url.startsWith("https://")
    }

    fun shouldInterceptUrl(url: String?): Boolean {
        // True for null or empty URLs, which the web client then hands to the default handling.
        return if (url == null || url.isEmpty()) {
            true
        } else false
    }

    /**
     * 自定义WebChromeClient，加载完成后显示图片并结束刷新
     */
    inner class CustomerWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // At 100 percent the deferred network images are unblocked and any running refresh
            // spinner is finished.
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

    /**
     * 自定义WebApp调用APP api
     */
    inner class CustomWebApp {
        /**
         * The bridge methods are treated as running off the UI thread, so those that touch views
         * or start activities post their work with runOnUiThread.
         */
        @JavascriptInterface
        fun goForgetPassWord() {
            ThreadUtils.runOnUiThread {
                ForgetPassWordActivity.startActivity(requireContext(), 2)
            }
        }

        @JavascriptInterface
        fun goAboutUs() {
            ThreadUtils.runOnUiThread {
                ActivityUtils.startActivity(AboutUsActivity::class.java)
            }
        }


        @JavascriptInterface
        fun goClearCache() {
            ThreadUtils.runOnUiThread {
                ActivityUtils.startActivity(ClearCacheActivity::class.java)
            }
        }

        @JavascriptInterface
        fun goCheckUpdate() {
            // Clears the global needToken flag before requesting update info; startObserve sets it
            // back to true on success or error.
            Constants.needToken = false
            mViewModel.getUpdate()
        }

        @JavascriptInterface
        fun doLogout() {
            // Passes false to logOut, unlike goLogin and tokenOverdue, which use its default
            // argument.
            ThreadUtils.runOnUiThread {
                LogoutUtils.logOut(false)
            }
        }

        @JavascriptInterface
        fun needToken() {
            ThreadUtils.runOnUiThread {
                val versionName = AppUtils.getAppVersionName()
                // Gathers the session values from extension properties together with the installed
                // version name.
                val webTokenBody = WebTokenBody(token, apiDomain, versionName, orgName, majorLevel, majorName, h5Url,majorStatus)
                // Backslashes are doubled first and single quotes escaped after, so the JSON
                // survives inside the single-quoted JavaScript literal; for example, it's becomes
                // it\'s. Reversing the order would double the backslash just added.
                val jsonStr = GsonUtils.toJson(WebHostBody("needToken", webTokenBody))
                    .replace("\\", "\\\\").replace("'", "\\'")
                webView.loadUrl("javascript:appCallback('$jsonStr')")
            }
        }

        @JavascriptInterface
        fun needUserInfo() {
            ThreadUtils.runOnUiThread {
                // Each call adds another observer for this fragment, and every emission of the
                // user-info data sends a fresh needUserInfo callback to the page.
                UserInfoCase().getUserInfo().observe(this@HomeMeFragment) { userInfo ->
                    val webUserInfoBody = WebUserInfoBody(userInfo.studentId, userInfo.studentName, userInfo.headImage)
                    val jsonStr = GsonUtils.toJson(WebHostBody("needUserInfo", webUserInfoBody))
                        .replace("\\", "\\\\").replace("'", "\\'")
                    webView.loadUrl("javascript:appCallback('$jsonStr')")
                }
            }
        }

        @JavascriptInterface
        fun goLogin() {
            ThreadUtils.runOnUiThread {
                LogoutUtils.logOut()
            }
        }

        @JavascriptInterface
        fun doRefresh() {
            ThreadUtils.runOnUiThread {
                webView.reload()
            }
        }

        @JavascriptInterface
        fun goSecondWeb(url: String) {
            ThreadUtils.runOnUiThread {
                // Opens the URL in a separate CustomWebActivity and leaves this page where it is.
                CustomWebActivity.startActivity(requireContext(), url)
            }
        }

        @JavascriptInterface
        fun goNativeWeb(url: String) {
            // Loads in this WebView only when isSameSite accepts pageUrl and url together;
            // otherwise the call is ignored without feedback.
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
        fun goMajorSelect() {
            ThreadUtils.runOnUiThread {
                SelectEduProjectActivity.startActivity(requireContext(), 2)
            }
        }

        @JavascriptInterface
        fun disableRefresh() {
            // The flag is set before posting, so scroll callbacks after this call keep refresh off
            // even at the top.
            refreshFlag = false
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(false)
            }
        }

        @JavascriptInterface
        fun openRefresh() {
            // Restores scroll-driven toggling and enables refresh at once, even if the page is not
            // at the top.
            refreshFlag = true
            ThreadUtils.runOnUiThread {
                refreshLayout.setEnableRefresh(true)
            }
        }
    }

    override fun initData() {

    }

    override fun startObserve() {
        with(mViewModel) {
            mUpdateModel.observe(this@HomeMeFragment, Observer { model ->
                var show = model.showLoading
                if (show) {
                    showProgressDialog("正在加载")
                } else {
                    dismissProgressDialog()
                }

                model.showSuccess?.let {
                    Constants.needToken = true
                    dismissProgressDialog()
                    // Equal version codes mean there is no update: with installed 12,
                    // versionNumber 12 shows the tip and 13 opens CheckUpdateActivity.
                    if (AppUtils.getAppVersionCode() == it.versionNumber) {
                        showSuccessTip("当前是最新版本")
                    } else {
                        ActivityUtils.startActivity(CheckUpdateActivity::class.java)
                    }
                }

                model.showError?.let {
                    Constants.needToken = true
                    dismissProgressDialog()
                    showToast(it)
                }

            })
        }
    }

    override fun initVM(): HomeMeViewModel {
        // Resolved through Koin for this fragment.
        return getViewModel()
    }

}
