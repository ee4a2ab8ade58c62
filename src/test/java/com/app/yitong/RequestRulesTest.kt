/*
 * Checks the rules every API call follows: when the token is sent, how a repository turns results
 * into screen state, and which message each failure becomes. Calls run blocking on Dispatchers.IO.
 * Results are read as ResultData variants or from the LiveData a repository posts to.
 * Constants.needToken is global, so it is reset after each test.
 */
package com.app.yitong

import androidx.lifecycle.MutableLiveData
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.UrlInfoBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.HomeExamRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.ext.getToken
import com.app.yitong.ext.removeToken
import com.app.yitong.ext.setToken
import com.app.yitong.util.ListModel
import com.app.yitong.util.safeApiCall
import com.google.gson.JsonParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import com.app.yitong.data.api.HostUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** The rules every request follows. */
class RequestRulesTest : AppTest() {

    @After
    fun restoreFlag() {
        Constants.needToken = true
    }

    /**
     * Blocks the test thread until the user-info call returns its ResultData.
     */
    private fun userInfo() = runBlocking(Dispatchers.IO) { RemoteDataSource().getUserInfo() }

    @Test
    fun tokenGoesOnlyWithFlagAndOnlyToTheChosenCollege() {
        signIn("20230001")
        assertEquals("张一", (userInfo() as ResultData.Success).data.studentName)

        // With the flag off the token is not attached and the server answers 401; the same happens
        // with the flag on but no token stored.
        Constants.needToken = false
        assertEquals(401, (userInfo() as ResultData.ErrorMessage).code)
        Constants.needToken = true
        val token = getToken()
        removeToken()
        assertEquals(401, (userInfo() as ResultData.ErrorMessage).code)
        // Restored, so the domain check below fails only because of the college.
        setToken(token)

        // The token was issued by college a; college b does not know it.
        RetrofitUrlManager.getInstance().putDomain("apiDomain", "https://b.school.example")
        assertEquals(401, (userInfo() as ResultData.ErrorMessage).code)
    }

    @Test
    fun repositoryPostsEachBranchAsScreenState() {
        signIn("20230001")
        val model = MutableLiveData<ListModel<UrlInfoBean>>()
        // Waits past the loading state to the first real result.
        fun load(): ListModel<UrlInfoBean> {
            runBlocking(Dispatchers.IO) { HomeExamRepository(RemoteDataSource()).getUrlInfo(model) }
            return waitFor { model.value?.takeUnless { it.showLoading } }
        }
        val success = load()
        assertEquals(null, success.showError)
        assertEquals(true, success.showSuccess != null)

        removeToken()
        val refused = load()
        assertEquals(401, refused.errorCode)
        assertEquals(null, refused.showSuccess)

        // An unresolvable host ends with the generic request error and no HTTP code, unlike the
        // 401 above.
        RetrofitUrlManager.getInstance().putDomain("apiDomain", "https://unknown.school.example")
        val failed = load()
        assertEquals("未知请求异常", failed.showError)
        assertEquals(null, failed.errorCode)
    }

    @Test
    fun failuresMapToMessages() {
        fun message(e: Exception): String? {
            val model = MutableLiveData<ListModel<Any?>>()
            // The block throws at once, so the result is the mapped error, and the same message
            // must reach the model's showError.
            val result = runBlocking { safeApiCall<Any>(model) { throw e } } as ResultData.Error
            assertEquals(result.message, waitFor { model.value }.showError)
            return result.message
        }
        // Builds a Retrofit HttpException carrying the given status code and the message "HTTP n".
        fun http(code: Int) = HttpException(Response.error<Any>("".toResponseBody(),
            okhttp3.Response.Builder().code(code).message("HTTP $code").protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url(HostUrl).build()).build()))
        assertEquals("未知请求异常", message(UnknownHostException()))
        assertEquals("请求网络超时", message(SocketTimeoutException()))
        assertEquals("数据解析错误", message(JsonParseException("x")))
        assertEquals("未知错误", message(IllegalStateException()))
        assertEquals("服务器好像出了点问题，请稍后再试", message(http(500)))
        assertEquals("请求地址不存在", message(http(404)))
        assertEquals("请求被服务器拒绝", message(http(403)))
        assertEquals("请求被重定向到其它页面", message(http(307)))
        // 401 has no message of its own, so the exception's message passes through.
        assertEquals("HTTP 401", message(http(401)))
    }
}
