/*
 * Hosts one H5 page in a Tencent X5 WebView inside a pull-to-refresh layout, using the address
 * passed in the "URL" extra by startActivity. initView reads that extra, wires up the title bar
 * and the refresh layout, and then calls initWebView, which configures the view, registers
 * CustomWebApp under the JavaScript name "Phone" and loads the page. Page script drives native
 * behaviour through CustomWebApp. It moves to the UI thread to reload, open other screens or log
 * out, and it answers requests by calling the page's appCallback function with escaped JSON.
 * refreshFlag is shared by the page's enable and disable calls and by the scroll listener that
 * gates pull-to-refresh.
 */
package com.app.yitong.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.JavascriptInterface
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
import com.app.yitong.ui.base.BaseActivity
import com.app.yitong.util.LogoutUtils
import com.app.yitong.view.CustomWebView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_custom_web.*

class CustomWebActivity : BaseActivity() {


    // Left empty; all setup happens in initView.
    override fun initData() {
    }

    // Address taken from the "URL" extra. It stays null when the activity starts without extras,
    // and goNativeWeb compares every new address against it.
    private var mUrl:String?=null

    companion object {
        //各页面统一使用此接口
        fun startActivity(context: Context, url: String) {
            // The address travels under the key "URL", which initView reads back, so both sides
            // must use the same key.
            val intent = Intent(context, CustomWebActivity::class.java)
            val mBundle = Bundle()
            mBundle.putString("URL", url)
            intent.putExtras(mBundle)
            ActivityUtils.startActivity(intent)
        }
    }


    override fun initView(savedInstanceState: Bundle?) {

        // This must run before initWebView, because initWebView loads mUrl as its last step.
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            mUrl = bundle.getString("URL")
        }

        // The left button works like the hardware back key in onKeyDown: it steps back in web
        // history and closes the activity only when there is no history left.
        titleBar.setListener { _, action, _ ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                //返回
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }

        }

        // Pulling down reloads the page. CustomerWebChromeClient stops the spinner later, when
        // progress reaches 100.
        refreshLayout.apply {
            setOnRefreshListener {
                //刷新页面
                webView.reload()
            }

            //不开启加载更多
            setEnableLoadMore(false)
        }

        initWebView()


        //收到刷新目录事件时，通知 h5 刷新课程数据
        LiveEventBus.get(Constants.refresh_catalogue, Boolean::class.java)
            .observe(this@CustomWebActivity){
                    // Evaluates appCallRefreshCourse in the page, which has an effect only if the
                    // loaded page defines that function.
                    webView.loadUrl("javascript:appCallRefreshCourse()")
        }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    /**
     *  按键监听，实现返回键并不是直接关闭应用，而是 WebView 网页后退
     * */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the default handler cannot close the activity
        // while web history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }



    override fun setLayoutId() = R.layout.activity_custom_web


    // True while the page allows pull-to-refresh. disableRefresh and openRefresh toggle it, and
    // the scroll listener changes the refresh layout only while it is true. For example, refresh
    // is enabled at scrollY 0 and disabled at scrollY 120, so a downward drag scrolls the page
    // instead of refreshing it.
    private var refreshFlag = true


    private fun initWebView() {

        //监听滑动距离
        webView.setOnScrollListener(object :CustomWebView.IScrollListener{
            override fun onScrollChanged(scrollY: Int) {
                //h5控制刷新是否开启，开启时仅在顶部允许下拉刷新
                if (refreshFlag){
                    if (scrollY<=0){
                        refreshLayout.setEnableRefresh(true)
                    }else{
                        refreshLayout.setEnableRefresh(false)
                    }
                }

            }

        })

        webView.webViewClient = CustomerWebClient()
        webView.webChromeClient = CustomerWebChromeClient()
        // Returning true consumes every long press, so the WebView's own long-press handling, such
        // as the text selection menu, never appears.
        webView.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        webView.settings.apply {
            //默认缓存模式
            cacheMode = WebSettings.LOAD_DEFAULT

            //支持 JavaScript
            javaScriptEnabled = true

            //开启 DOM 存储
            domStorageEnabled = true

            //设置可访问文件
            allowFileAccess = true

            //缩放至屏幕的大小
            useWideViewPort = true
            loadWithOverviewMode = true

            //设置默认编码(支持页面中中文)
            defaultTextEncodingName = "UTF-8"

            //先加载文字后加载图片
            blockNetworkImage = true

            // Pages loaded from file URLs may not read other files or reach other origins.
            setAllowFileAccessFromFileURLs(false);
            setAllowUniversalAccessFromFileURLs(false);

            //和 js 交互时 Ui 交互
            this@CustomWebActivity.webView.addJavascriptInterface(CustomWebApp(), "Phone")

        }


        webView.loadUrl(mUrl)

    }



    // Both overrides only call the superclass, so page start and page finish keep the default
    // behaviour.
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
            //正常加载网页
            super.onProgressChanged(view, newProgress)
            // At 100 percent, the images held back by blockNetworkImage are released and any
            // running pull-to-refresh is closed. Intermediate values such as 60 change nothing.
            if (newProgress == 100){
                webView.settings.apply {
                    //显示内容所有图片
                    this.blockNetworkImage=false
                }
                if (refreshLayout.isRefreshing){
                    //刷新结束
                    refreshLayout.finishRefresh(true)
                }

            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // Null or empty titles are ignored, so the title bar keeps its previous text.
            if (!title.isNullOrEmpty()){
                //设置标题
                titleBar.centerTextView.text=title
            }
        }
    }


    // Page script calls these methods as Phone.name(...). The calls arrive on a WebView background
    // thread, which is why most bodies post their work through ThreadUtils.runOnUiThread before
    // touching views or starting activities.
    inner class CustomWebApp{

        @JavascriptInterface
        fun doRefresh() {
            ThreadUtils.runOnUiThread {
                //刷新页面
                webView.reload()
            }
        }

        @JavascriptInterface
        fun goSecondWeb(url: String) {
            //一个h5页面跳转到另一个h5页面
            ThreadUtils.runOnUiThread {
                // Opens a new CustomWebActivity on top of this one, so the current page stays on
                // the back stack.
                CustomWebActivity.startActivity(this@CustomWebActivity, url)
            }
        }

        @JavascriptInterface
        fun goNativeWeb(url: String) {
            // The new address is loaded only when isSameSite accepts it against mUrl. Otherwise
            // the call is dropped without any reply to the page.
            if (!isSameSite(mUrl, url)) return
            ThreadUtils.runOnUiThread{
                //h5页面跳转其他H5页面
                webView.loadUrl(url)
            }
        }

        @JavascriptInterface
        fun tokenOverdue() {
            ThreadUtils.runOnUiThread{
                LogoutUtils.logOut()
            }
        }

        @JavascriptInterface
        fun needToken() {
            ThreadUtils.runOnUiThread{
                // Gathers the session and profile values into a WebTokenBody, wraps it in a
                // WebHostBody with type "needToken" and serialises it with Gson.
                val token = getToken()
                val apiDomain = getApiDomain()
                val orgName = getOrgName()
                val majorLevel = getMajorLevel()
                val majorName = getMajorName()
                val h5Url = getH5Url()
                val majorStatus = getMajorStatus()
                val versionName = AppUtils.getAppVersionName()

                val body = WebTokenBody(token, apiDomain,versionName, orgName,majorLevel, majorName, h5Url,majorStatus)
                val json: String = GsonUtils.toJson(WebHostBody(type="needToken",result = body))
                //转义后放入 js 单引号字符串
                val escaped = json.replace("\\", "\\\\").replace("'", "\\'")
                // Backslashes are doubled first and single quotes escaped second; doing it in the
                // other order would double the backslash just added before each quote. For
                // example, it's becomes it\'s inside the quoted argument.
                webView.loadUrl("javascript:appCallback('$escaped')")
            }
        }
        @JavascriptInterface
        fun needUserInfo() {
            ThreadUtils.runOnUiThread{
                // Each call observes the user-info LiveData with this activity as owner. The page
                // then receives an appCallback each time the observed value is delivered while the
                // activity is active.
                UserInfoCase().getUserInfo().observe(this@CustomWebActivity){ userInfo->
                    val dataBody = WebUserInfoBody(userInfo.studentId,userInfo.studentName,userInfo.headImage)
                    val json: String = GsonUtils.toJson(WebHostBody(type="needUserInfo",result=dataBody))
                    //转义后放入 js 单引号字符串
                    val escaped = json.replace("\\", "\\\\").replace("'", "\\'")
                    // Uses the same escaping as needToken, with type "needUserInfo".
                    webView.loadUrl("javascript:appCallback('$escaped')")
                }

            }
        }

        @JavascriptInterface
        fun goLogin() {
            ThreadUtils.runOnUiThread {
                // Ends the same way as tokenOverdue, with LogoutUtils.logOut.
                LogoutUtils.logOut()
            }
        }

        @JavascriptInterface
        fun goDownLoad(fileName: String, fileType: String, fileUrl: String) {
            ThreadUtils.runOnUiThread {
                LearnDownLoadActivity.startActivity(this@CustomWebActivity,fileName,fileType,fileUrl)
            }

        }

        @JavascriptInterface
        fun goCourseLearn(
            termCourseId: String,
            actId: String,
            studentChooseId: String
        ) {
            ThreadUtils.runOnUiThread {
                CourseDetailActivity.startActivity(this@CustomWebActivity,termCourseId,actId,studentChooseId)
            }
        }

        @JavascriptInterface
        fun disableRefresh(){
            //关闭刷新
            refreshFlag=false
            // refreshFlag is set before the layout update is posted, so the scroll listener stops
            // re-enabling refresh even before that update runs.
            ThreadUtils.runOnUiThread{
                refreshLayout.setEnableRefresh(false)
            }
        }

        @JavascriptInterface
        fun openRefresh(){
            //开启刷新
            refreshFlag=true
            ThreadUtils.runOnUiThread{
                // Enables refresh right away, whatever the scroll position; the next scroll event
                // applies the at-top rule again.
                refreshLayout.setEnableRefresh(true)
            }
        }

        @JavascriptInterface
        fun goRecordCourse(url: String, title: String) {
            //视频播放
            RecordPlayActivity.startActivity(this@CustomWebActivity,url,title)
        }

        @JavascriptInterface
        fun goLive(roomNumber: String, command: String) {
            //进入直播
            ThreadUtils.runOnUiThread{
                // Passes the room number and command unchanged to LiveStreamingActivity.
                LiveStreamingActivity.startActivity(this@CustomWebActivity,roomNumber,command)
            }
        }

    }

}
