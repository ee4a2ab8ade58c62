/*
 * Shows an H5 course note page in a Tencent X5 WebView inside a pull-to-refresh layout, and gives
 * the page a JavaScript bridge named Phone for calling back into the app. The ids passed to
 * newInstance are stored in the fragment bundle and read lazily. When the page asks for data, a
 * bridge method builds a body object on the UI thread, wraps it in a WebHostBody tagged with the
 * request name, turns it into JSON with Gson and hands it back by calling appCallback through a
 * javascript: URL. The scroll listener and the bridge share refreshFlag, which decides whether
 * scrolling may switch pull-to-refresh on and off. Network images stay blocked until loading
 * reaches 100 percent.
 */
package com.app.yitong.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.UserInfo
import com.app.yitong.data.bean.body.CourseInfoBody
import com.app.yitong.data.bean.body.VideoTimeBody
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
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_course_note.*

class CourseNoteFragment() : BaseFragment() {


    // These are read on first access, so requireArguments runs only after newInstance has attached
    // the bundle; a fragment created without arguments throws here.
    private val mTermCourseId: String? by lazy { requireArguments().getString("TermCourseId") }
    private val mStudentChooseId: String? by lazy { requireArguments().getString("StudentChooseId") }

    private val mActId: String? by lazy { requireArguments().getString("ActId") }

    //是否可以发起刷新
    private var refreshFlag: Boolean = true

    // This page is loaded at startup and is also the reference that goNativeWeb passes to
    // isSameSite.
    private val pageUrl = "https://h5.courseapp.example/#/pages/learn/note/index"

    override fun initData() {

    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_course_note
    }

    override fun initView() {

        // A pull reloads the current page; the spinner is closed in onProgressChanged once
        // progress reaches 100.
        refreshLayout.setOnRefreshListener {
            webView.reload()
        }
        refreshLayout.setEnableLoadMore(false)
        // Pull-to-refresh is enabled only at the top of the page, so scrollY 0 enables it and
        // scrollY 120 disables it. While refreshFlag is false, the listener leaves alone the state
        // that disableRefresh set.
        webView.setOnScrollListener(object : CustomWebView.IScrollListener {
            override fun onScrollChanged(scrollY: Int) {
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

        // Returning true consumes every long press, so it is not passed any further.
        webView.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Images are held back during the load and unblocked in CustomerWebChromeClient when
        // progress hits 100.
        webView.settings.blockNetworkImage = true
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        // The bridge is registered before loadUrl so the first page already sees it; scripts call
        // it as Phone.needToken().
        webView.addJavascriptInterface(CustomWebApp(), "Phone")
        webView.loadUrl(pageUrl)
        // Any post of Constants.refresh_act reloads the page while this fragment's lifecycle is
        // active.
        LiveEventBus.get(Constants.refresh_act, Boolean::class.java)
            .observe(this, Observer<Boolean?> {
                webView.reload();
            })
    }


    companion object {

        /**
         * Null ids are stored as null and come back as null from the lazy properties.
         */
        fun newInstance(
            termCourseId: String?,
            studentChooseId: String?,
            actId: String?
        ): CourseNoteFragment {
            val fragment = CourseNoteFragment()
            val bundle = Bundle()
            bundle.putString("TermCourseId", termCourseId)
            bundle.putString("StudentChooseId", studentChooseId)
            bundle.putString("ActId", actId)
            fragment.arguments = bundle
            return fragment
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

    inner class CustomerWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            if (newProgress == 100) {

                webView.settings.blockNetworkImage = false
                //当加载完成之后，如果还是下拉刷新状态，收起loading
                if (refreshLayout.isRefreshing) {

                    refreshLayout.finishRefresh(true);
                }

            }

        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

        }
    }


    // Bridge methods run on a WebView background thread, not the main thread, so each one posts
    // its view work through ThreadUtils.runOnUiThread.
    inner class CustomWebApp {
        @JavascriptInterface
        fun doRefresh(): Unit {

            ThreadUtils.runOnUiThread(Runnable {
                webView.reload()
            })

        }

        //启动二级页面
        @JavascriptInterface
        fun goSecondWeb(url: String) {

            // The url opens in a separate CustomWebActivity instead of this WebView.
            ThreadUtils.runOnUiThread(Runnable {

                CustomWebActivity.startActivity(requireContext(), url)
            })
        }


        //在当前页面加载链接
        @JavascriptInterface
        fun goNativeWeb(url: String) {
            // The link is loaded in place only when isSameSite returns true for pageUrl and the
            // url; otherwise the call does nothing.
            if (!isSameSite(pageUrl, url)) return
            ThreadUtils.runOnUiThread(Runnable {
                webView.loadUrl(url)
            })
        }

        /**
         * Both tokenOverdue and goLogin end the session through LogoutUtils.logOut on the UI
         * thread.
         */
        @JavascriptInterface
        fun tokenOverdue() {
            ThreadUtils.runOnUiThread(Runnable {
                LogoutUtils.logOut()
            })

        }

        @JavascriptInterface
        fun needToken() {
            ThreadUtils.runOnUiThread(Runnable {
                val webTokenBody = WebTokenBody(
                    getToken(),
                    getApiDomain(),
                    AppUtils.getAppVersionName(),
                    getOrgName(),
                    getMajorLevel(),
                    getMajorName(),
                    getH5Url(),
                    getMajorStatus()
                )
                val webHostBody = WebHostBody("needToken", webTokenBody)
                //转义后放入单引号JS字符串
                val jsonStr = GsonUtils.toJson(webHostBody).replace("\\", "\\\\").replace("'", "\\'")
                // Backslashes are doubled before quotes are escaped, so the page receives Gson's
                // exact text. For example, Gson's \" becomes \\" and JS reads it back as \", and
                // it's becomes it\'s.
                webView.loadUrl("javascript:appCallback('$jsonStr')")

            })

        }


        @JavascriptInterface
        fun needUserInfo() {
            ThreadUtils.runOnUiThread(Runnable {
                // The observer is tied to this fragment's lifecycle, and each value it receives
                // sends another needUserInfo reply to the page.
                UserInfoCase().getUserInfo().observe(
                    this@CourseNoteFragment,
                    Observer<UserInfo> {
                        val webUserInfoBody = WebUserInfoBody(
                            it.studentId,
                            it.studentName,
                            it.headImage
                        )
                        val webHostBody = WebHostBody("needUserInfo", webUserInfoBody)

                        //转义后放入单引号JS字符串
                        val jsonStr = GsonUtils.toJson(webHostBody).replace("\\", "\\\\").replace("'", "\\'")
                        webView.loadUrl("javascript:appCallback('${jsonStr}')")
                    })

            })

        }


        @JavascriptInterface
        fun goLogin() {
            ThreadUtils.runOnUiThread(Runnable {
                LogoutUtils.logOut()

            })

        }


        @JavascriptInterface
        fun needCourseInfo() {
            ThreadUtils.runOnUiThread(Runnable {
                // The two ids come from this fragment's arguments, while the act value is read
                // from the shared Constants.clickAct.
                val courseInfoBody =
                    CourseInfoBody(mTermCourseId, Constants.clickAct, mStudentChooseId)

                val webHostBody = WebHostBody("needCourseInfo", courseInfoBody)

                //转义后放入单引号JS字符串
                val jsonStr = GsonUtils.toJson(webHostBody).replace("\\", "\\\\").replace("'", "\\'")
                webView.loadUrl("javascript:appCallback('${jsonStr}')")
            })

        }

        @JavascriptInterface
        fun needVideoTime() {

            ThreadUtils.runOnUiThread(Runnable {
                // The player position is divided by 1000 and truncated, so 65432 gives 65. When
                // nothing is playing, 0 is sent.
                val time = if (GSYVideoManager.instance().isPlaying()) {

                    (GSYVideoManager.instance().getCurPlayerManager()
                        .getCurrentPosition()
                            / 1000).toInt()

                } else {
                    0
                }


                val videoTimeBody = VideoTimeBody(time)

                val webHostBody = WebHostBody("needVideoTime", videoTimeBody)

                // The body holds only an integer and a fixed tag, so the JSON goes into the quoted
                // literal without escaping.
                val jsonStr = GsonUtils.toJson(webHostBody)
                webView.loadUrl("javascript:appCallback('${jsonStr}')")

            })

        }


        @JavascriptInterface
        fun disableRefresh() {
            // The flag changes at once on the bridge thread, which stops the scroll listener from
            // turning refresh back on; the layout itself is updated on the UI thread.
            refreshFlag = false
            ThreadUtils.runOnUiThread {

                refreshLayout.setEnableRefresh(false)
            }

        }

        @JavascriptInterface
        fun openRefresh() {
            // Refresh is enabled at once, even if the page is not at the top, until the next
            // scroll event sets it from the scroll position.
            refreshFlag = true
            ThreadUtils.runOnUiThread {

                refreshLayout.setEnableRefresh(true)
            }

        }


    }


}
