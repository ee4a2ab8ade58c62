/*
 * Declares the Retrofit endpoints for SMS codes, login, password reset, version check, user info,
 * course chapters and activity progress. Each method is a suspend call whose JSON reply Gson
 * parses into a YiTongResponse wrapper. HTTP error codes surface as a thrown HttpException rather
 * than as a wrapper. Calls that carry the Domain-Name: apiDomain header have their host swapped by
 * RetrofitUrlManager to the domain registered under that name, and the rest go to HostUrl. Since
 * every path starts with a slash, it replaces any path part of the base address.
 */
package com.app.yitong.data.api

import com.app.yitong.data.bean.ChapterBean
import com.app.yitong.data.bean.ReadInfoBean
import com.app.yitong.data.bean.UrlInfoBean
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.UserInfo
import com.app.yitong.data.bean.UserToken
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.data.bean.VideoInfoBean
import com.app.yitong.data.bean.base.YiTongResponse
import com.app.yitong.data.bean.body.BindUserInfoBody
import com.app.yitong.data.bean.body.ForgetPassWordBody
import com.app.yitong.data.bean.body.LoginBody
import com.app.yitong.data.bean.body.SaveStudyReadBody
import com.app.yitong.data.bean.body.SaveVideoBody
import com.app.yitong.data.bean.body.SmsLoginBody
import com.app.yitong.data.bean.body.SmsPhoneBody
import com.app.yitong.data.bean.body.UserTokenBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/student_api/yt/student/api/sendSmsCodeByPhone")
    suspend fun sendSmsCodeByPhone(@Body body: SmsPhoneBody): YiTongResponse<Any>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/student_api/yt/student/api/resetPassword")
    suspend fun forgetPassword(@Body body: ForgetPassWordBody): YiTongResponse<Any>

    /**
     * Password login and smsLogin below post to the same appLogin path, and only the body type
     * differs.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/student_api/yt/student/api/appLogin")
    suspend fun login(@Body body: LoginBody): YiTongResponse<User>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/student_api/yt/student/api/appLogin")
    suspend fun smsLogin(@Body body: SmsLoginBody): YiTongResponse<User>

    /**
     * 获取升级信息
     */
    @GET("/student_api/yt/student/api/getAppVersionInfo")
    suspend fun getUpdate(
        @Query("appCode") appCode: String = "ytykt",
        @Query("appType") appType: Int? = 1,
    ): YiTongResponse<VersionBean>

    /**
     * Requests a code for a user number, while getAccountSmsCode takes an account name instead.
     */
    @GET("/student_api/yt/student/api/getUserNoSmsCode")
    @Headers("Content-Type: application/json", "Accept: application/json")
    suspend fun getSmsCode(@Query("userNo") userNo: String): YiTongResponse<Any>

    @GET("/student_api/yt/student/api/getAccountSmsCode")
    suspend fun getAccountSmsCode(@Query("account") account: String): YiTongResponse<Any>

    /**
     * From here on the Domain-Name header routes calls to the apiDomain host; bindUserInfo is the
     * only call below without it, so it stays on HostUrl.
     */
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "Domain-Name: apiDomain"
    )
    @GET("/yt/student/myStudentInfo/getUrlInfo")
    suspend fun getUrlInfo(): YiTongResponse<UrlInfoBean>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "Domain-Name: apiDomain"
    )
    @GET("/yt/student/userInfo")
    suspend fun getUserInfo(): YiTongResponse<UserInfo>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    @POST("/student_api/yt/student/login/bindUserInfo")
    suspend fun bindUserInfo(@Body body: BindUserInfoBody): YiTongResponse<Any>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "Domain-Name: apiDomain"
    )
    /**
     * Returns the chapter list for a term course, and each ChapterBean exposes its ActBean list as
     * child nodes.
     */
    @GET("/yt/student/act/getChapterActList")
    suspend fun getChapterActList(
        @Query("termCourseId") termCourseId: String,
        @Query("studentChooseId") studentChooseId: String
    ): YiTongResponse<MutableList<ChapterBean>>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "Domain-Name: apiDomain"
    )
    @GET("/yt/student/act/getActReadInfo")
    suspend fun getReadActInfo(
        @Query("actId") actId: String,
        @Query("studentChooseId") studentChooseId: String
    ): YiTongResponse<ReadInfoBean>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "Domain-Name: apiDomain"
    )
    @GET("/yt/student/video/queryById")
    suspend fun getVideoActInfo(
        @Query("actId") actId: String,
        @Query("studentChooseId") studentChooseId: String
    ): YiTongResponse<VideoInfoBean>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "Domain-Name: apiDomain"
    )
    /**
     * Posts a UserTokenBody to the chooseMajor path and yields a UserToken inside the wrapper.
     */
    @POST("/yt/student/api/chooseMajor")
    suspend fun getUserToken(@Body body: UserTokenBody): YiTongResponse<UserToken>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "Domain-Name: apiDomain"
    )
    /**
     * Progress saves return YiTongResponse<Any>, so only the wrapper's own fields carry the
     * outcome.
     */
    @POST("/yt/student/video/save")
    suspend fun saveVideoProgress(@Body body: SaveVideoBody): YiTongResponse<Any>

    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "Domain-Name: apiDomain"
    )
    @POST("/yt/student/act/saveStudyRead")
    suspend fun saveStudyRead(@Body body: SaveStudyReadBody): YiTongResponse<Any>

}
