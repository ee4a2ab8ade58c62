/*
 * Wraps each remote endpoint of the app's HTTP service in a suspend function that callers run from
 * a coroutine. Every public method turns its nullable arguments into non-null strings with orEmpty
 * and hands a private request function to safeApiCall. Each private function builds a request body
 * or passes the values straight as arguments, creates a fresh RetrofitClient for that call, and
 * awaits the service method. Every reply is mapped the same way: a code equal to HttpSucCode gives
 * ResultData.Success with response.data, and any other code gives ResultData.ErrorMessage with the
 * server's code and msg. The class has no fields, so nothing is shared between calls.
 */
package com.app.yitong.data.repository.datasource

import com.app.yitong.data.api.RetrofitClient
import com.app.yitong.data.bean.ChapterBean
import com.app.yitong.data.bean.ReadInfoBean
import com.app.yitong.data.bean.UrlInfoBean
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.UserInfo
import com.app.yitong.data.bean.UserToken
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.data.bean.VideoInfoBean
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.bean.body.BindUserInfoBody
import com.app.yitong.data.bean.body.ForgetPassWordBody
import com.app.yitong.data.bean.body.LoginBody
import com.app.yitong.data.bean.body.SaveStudyReadBody
import com.app.yitong.data.bean.body.SaveVideoBody
import com.app.yitong.data.bean.body.SmsLoginBody
import com.app.yitong.data.bean.body.SmsPhoneBody
import com.app.yitong.data.bean.body.UserTokenBody
import com.app.yitong.util.HttpSucCode
import com.app.yitong.util.safeApiCall

/**
 * 网络数据源
 */
class RemoteDataSource {

    /**
     * 登陆
     */
    suspend fun login(username: String?, password: String?) = safeApiCall {
        // A null username or password becomes an empty string, so the request is still sent; for
        // example login(null, "x") posts username "" and password "x", and the server's reply code
        // decides the outcome.
        requestLogin(username.orEmpty(), password.orEmpty())
    }

    /**
     * Runs inside the safeApiCall block, and the ResultData it returns is what safeApiCall
     * receives.
     */
    private suspend fun requestLogin(username: String, password: String): ResultData<User> {
        val body = LoginBody(username = username, password = password)
        // A new RetrofitClient is built for this one request, here and in every request function
        // below; no client instance is kept on the class.
        val response = RetrofitClient().service.login(
            body = body
        )
        // Success is decided only by comparing the reply's code field with HttpSucCode; data is
        // passed on without further checks.
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            // The server's code and msg are forwarded unchanged so the caller can show them or
            // branch on them.
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 短信登陆
     */
    suspend fun smsLogin(username: String?, password: String?, smsCode: String?) = safeApiCall {
        // Applies the same null-to-empty rule as login to all three fields, including the SMS
        // code.
        requestSmsLogin(username.orEmpty(), password.orEmpty(), smsCode.orEmpty())
    }

    private suspend fun requestSmsLogin(
        username: String,
        password: String,
        smsCode: String
    ): ResultData<User> {
        // Arguments are positional, so their order must match the order of SmsLoginBody's
        // constructor.
        val body = SmsLoginBody(username, password, smsCode)
        val response = RetrofitClient().service.smsLogin(
            body = body
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 获取账号短信验证码
     */
    suspend fun getAccountSmsCode(account: String?) = safeApiCall {
        // The account goes to the service call as a plain argument rather than inside a request
        // body.
        requestAccountSmsCode(account.orEmpty())
    }

    /**
     * The payload is typed as Any, so callers receive response.data with no concrete type.
     */
    private suspend fun requestAccountSmsCode(account: String): ResultData<Any> {
        val response = RetrofitClient().service.getAccountSmsCode(
            account
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 根据手机号码发送验证码
     */
    suspend fun sendSmsCodeByPhone(phone: String?) = safeApiCall {
        // Unlike getAccountSmsCode, the phone number is wrapped in SmsPhoneBody instead of being
        // passed directly.
        requestPhoneSmsCode(phone.orEmpty())
    }

    private suspend fun requestPhoneSmsCode(phone: String): ResultData<Any> {
        val body = SmsPhoneBody(phone = phone)
        val response = RetrofitClient().service.sendSmsCodeByPhone(
            body = body
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 绑定用户信息
     */
    suspend fun bindUserInfo(
        userId: String?,
        password: String?,
        smsCode: String?,
        phone: String?
    ) = safeApiCall {
        // A missing value is sent as an empty string rather than stopping the call here, so each
        // of the four fields is checked only by the server.
        requestBindUserInfo(userId.orEmpty(), password.orEmpty(), smsCode.orEmpty(), phone.orEmpty())
    }

    private suspend fun requestBindUserInfo(
        userId: String,
        password: String,
        smsCode: String,
        phone: String
    ): ResultData<Any> {
        // Positional arguments: userId, password, smsCode and phone must stay in the order that
        // BindUserInfoBody declares.
        val body = BindUserInfoBody(
            userId,
            password,
            smsCode,
            phone
        )
        val response = RetrofitClient().service.bindUserInfo(
            body = body
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 获取用户token
     */
    suspend fun getUserToken(userId: String?, studentEnrollId: String?) = safeApiCall {
        // userId and studentEnrollId are sent together in UserTokenBody, and either one is empty
        // if the caller passed null.
        requestUserToken(userId.orEmpty(), studentEnrollId.orEmpty())
    }

    private suspend fun requestUserToken(
        userId: String,
        studentEnrollId: String
    ): ResultData<UserToken> {
        val body = UserTokenBody(userId, studentEnrollId)
        val response = RetrofitClient().service.getUserToken(
            body = body
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 查询用户信息
     */
    suspend fun getUserInfo() = safeApiCall {
        requestUserInfo()
    }

    private suspend fun requestUserInfo(): ResultData<UserInfo> {
        // No arguments or body are sent with this request.
        val response = RetrofitClient().service.getUserInfo()
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 查询章节活动列表
     */
    suspend fun getChapterActList(termCourseId: String?, studentChooseId: String?) = safeApiCall {
        // Both ids are forwarded as separate arguments, and a successful reply carries a mutable
        // list of ChapterBean.
        requestChapterActList(termCourseId.orEmpty(), studentChooseId.orEmpty())
    }

    private suspend fun requestChapterActList(
        termCourseId: String,
        studentChooseId: String
    ): ResultData<MutableList<ChapterBean>> {
        val response = RetrofitClient().service.getChapterActList(
            termCourseId, studentChooseId
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 查询视频活动信息
     */
    suspend fun getVideoActInfo(actId: String?, studentChooseId: String?) = safeApiCall {
        // Uses the same pairing of an activity id with studentChooseId as the read and save calls
        // below.
        requestVideoActInfo(actId.orEmpty(), studentChooseId.orEmpty())
    }

    private suspend fun requestVideoActInfo(
        actId: String,
        studentChooseId: String
    ): ResultData<VideoInfoBean> {
        val response = RetrofitClient().service.getVideoActInfo(
            actId, studentChooseId
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 视频播放进度保存
     */
    suspend fun saveVideoProgress(
        actId: String?,
        studentChooseId: String?,
        videoTime: Int,
        videoAllTime: Int
    ) = safeApiCall {
        // Only the two string ids get orEmpty; the Int times pass through unchanged, so
        // saveVideoProgress(null, "s1", 30, 120) sends actId "" with 30 and 120.
        requestVideoProgress(actId.orEmpty(), studentChooseId.orEmpty(), videoTime, videoAllTime)
    }

    private suspend fun requestVideoProgress(
        actId: String,
        studentChooseId: String,
        videoTime: Int,
        videoAllTime: Int
    ): ResultData<Any> {
        // SaveVideoBody takes studentChooseId before actId, the reverse of this method's parameter
        // order; because the arguments are positional, swapping them here would put each id in the
        // other field.
        val body = SaveVideoBody(
            studentChooseId,
            actId,
            videoTime,
            videoAllTime
        )
        val response = RetrofitClient().service.saveVideoProgress(
            body = body
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 查询阅读学习活动信息
     */
    suspend fun getReadActInfo(actId: String?, studentChooseId: String?) = safeApiCall {
        requestReadActInfo(actId.orEmpty(), studentChooseId.orEmpty())
    }

    private suspend fun requestReadActInfo(
        actId: String,
        studentChooseId: String
    ): ResultData<ReadInfoBean> {
        val response = RetrofitClient().service.getReadActInfo(
            actId,
            studentChooseId
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 保存阅读学习
     */
    suspend fun saveStudyRead(actId: String?, studentChooseId: String?) = safeApiCall {
        // Sends the same actId and studentChooseId pair that getReadActInfo uses, here inside
        // SaveStudyReadBody.
        requestSaveStudyRead(actId.orEmpty(), studentChooseId.orEmpty())
    }

    private suspend fun requestSaveStudyRead(
        actId: String,
        studentChooseId: String
    ): ResultData<Any> {
        val body = SaveStudyReadBody(actId, studentChooseId)
        val response = RetrofitClient().service.saveStudyRead(
            body = body
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 检查软件更新
     */
    suspend fun checkUpdate() = safeApiCall {
        // Takes no input, and a successful reply is typed as VersionBean from the service's
        // getUpdate call.
        requestCheckUpdate()
    }

    private suspend fun requestCheckUpdate(): ResultData<VersionBean> {
        val response = RetrofitClient().service.getUpdate()
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 获取验证码
     */
    suspend fun getSmsCode(account: String?) = safeApiCall {
        // Passes the account directly to the service's getSmsCode, as getAccountSmsCode does with
        // its own endpoint.
        requestSmsCode(account.orEmpty())
    }

    private suspend fun requestSmsCode(account: String): ResultData<Any> {
        val response = RetrofitClient().service.getSmsCode(
            account
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 密码找回
     */
    suspend fun forgetPassword(
        userName: String?,
        password: String?,
        smsCode: String?,
        phone: String?
    ) = safeApiCall {
        // Has the same four-field shape as bindUserInfo, with userName in place of userId.
        requestForgetPassword(userName.orEmpty(), password.orEmpty(), smsCode.orEmpty(), phone.orEmpty())
    }

    private suspend fun requestForgetPassword(
        userName: String,
        password: String,
        smsCode: String,
        phone: String
    ): ResultData<Any> {
        // Positional arguments must follow the order that ForgetPassWordBody declares.
        val body = ForgetPassWordBody(
            userName,
            password,
            smsCode,
            phone
        )
        val response = RetrofitClient().service.forgetPassword(
            body = body
        )
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }

    /**
     * 获取地址信息
     */
    suspend fun getUrlInfo() = safeApiCall {
        // Takes no input, and a successful reply carries a UrlInfoBean.
        requestUrlInfo()
    }

    private suspend fun requestUrlInfo(): ResultData<UrlInfoBean> {
        val response = RetrofitClient().service.getUrlInfo()
        return if (response.code == HttpSucCode) {
            ResultData.Success(response.data)
        } else {
            ResultData.ErrorMessage(response.code, response.msg)
        }
    }
}
