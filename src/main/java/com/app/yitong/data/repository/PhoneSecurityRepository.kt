/*
 * Runs the phone-lock flows: requesting an SMS code for an account, logging in with an SMS code,
 * fetching a token, and fetching user info, each through RemoteDataSource. Every public method is
 * a suspend function with the same shape. It posts a loading ListModel to the optional LiveData,
 * awaits the remote call, then posts one result ListModel chosen by the ResultData branch.
 * Successful login and user-info calls replace the cached rows in Room before posting. The token
 * call stores a non-empty token through setToken. Passing null for uiStatus keeps these side
 * effects but posts nothing.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.UserInfo
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.db.AppDatabase
import com.app.yitong.data.db.UserDao
import com.app.yitong.data.db.UserInfoDao
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.ext.setToken
import com.app.yitong.ext.setUserName
import com.app.yitong.util.ListModel

/**
 * 手机安全锁
 */
class PhoneSecurityRepository(private val remoteDataSource: RemoteDataSource) {

    /**
     * Both DAOs are resolved once, when the repository is constructed, from the shared AppDatabase
     * instance, so that instance must be obtainable at that point.
     */
    private val userDao = AppDatabase.getInstance().userDao()
    private val userInfoDao = AppDatabase.getInstance().userInfoDao()

    /**
     * 获取某个手机账号的短信验证码
     */
    suspend fun getAccountSmsCode(
        account: String?,
        uiStatus: MutableLiveData<ListModel<Int>>?
    ) {
        // 正在加载
        uiStatus?.postValue(ListModel(null, true, null, false, null))
        // The ErrorMessage branch passes response.code in the last ListModel slot, while the Error
        // branch leaves that slot null. Observers can therefore tell the two failure kinds apart
        // by that slot.
        when (val response = remoteDataSource.getAccountSmsCode(account)) {
            is ResultData.Success -> {
                // 成功时，返回
                uiStatus?.postValue(ListModel(null, false, null, true, null))
            }
            is ResultData.ErrorMessage -> {
                uiStatus?.postValue(
                    ListModel(
                        null, false, response.message, false, response.code
                    )
                )
            }
            is ResultData.Error -> {
                // 异常时，返回
                uiStatus?.postValue(
                    ListModel(
                        null, false, response.message, false, null
                    )
                )
            }
        }
    }

    /**
     * 手机短信登录
     */
    suspend fun smsLogin(
        username: String?,
        password: String?,
        smsCode: String?,
        uiStatus: MutableLiveData<ListModel<User>>?
    ) {
        // 正在加载
        uiStatus?.postValue(ListModel(null, true, null, false, null))
        // Success is the only branch that touches local storage. Failures leave any previously
        // cached user untouched.
        when (val response = remoteDataSource.smsLogin(username, password, smsCode)) {
            is ResultData.Success -> {
                // 成功时，将获取到的 user 存储到数据库，并返回
                val user = response.data
                // The user is written to Room before the status is posted, so an observer reacting
                // to the post can already read the cached user.
                setLoggedInUser(user)
                // Unlike the other methods, this one posts the returned data itself in the first
                // slot rather than null.
                uiStatus?.postValue(ListModel(response.data, false, null, false, null))
            }
            is ResultData.ErrorMessage -> {
                uiStatus?.postValue(
                    ListModel(
                        null, false, response.message, false, response.code
                    )
                )
            }
            is ResultData.Error -> {
                // 异常时，返回
                uiStatus?.postValue(
                    ListModel(
                        null, false, response.message, false, null
                    )
                )
            }
        }
    }

    /**
     * 缓存用户信息到Room
     */
    private suspend fun setLoggedInUser(loggedInUser: User?) {
        // Clearing the table first keeps at most one cached user. If the response data is null,
        // the table ends up empty.
        userDao.deleteAll()
        loggedInUser?.let { userDao.insert(it) }
    }

    /**
     * 根据 ID 获取 token
     */
    suspend fun getUserToken(
        userId: String?,
        studentEnrollId: String?,
        uiStatus: MutableLiveData<ListModel<Int>>?
    ) {
        // 正在加载
        uiStatus?.postValue(ListModel(null, true, null, false, null))
        val result = remoteDataSource.getUserToken(userId, studentEnrollId)
        when (result) {
            is ResultData.Success -> {
                // 成功的 token 保存到 MMKV
                val token = result.data.token
                // A null or empty token skips setToken, so whatever token was stored before stays
                // in place, yet success is still posted below.
                if (token != null && token.isNotEmpty()) {
                    setToken(result.data.token)
                }
                uiStatus?.postValue(ListModel(null, false, null, true, null))
            }
            is ResultData.ErrorMessage -> {
                // 错误返回
                uiStatus?.postValue(
                    ListModel(
                        null, false, result.message, false, result.code
                    )
                )
            }
            is ResultData.Error -> {
                // 异常时，返回
                uiStatus?.postValue(
                    ListModel(
                        null, false, result.message, false, null
                    )
                )
            }
        }
    }

    /**
     * 获取用户信息
     */
    suspend fun getUserInfo(uiStatus: MutableLiveData<ListModel<Int>>?) {
        // 正在加载
        uiStatus?.postValue(ListModel(null, true, null, false, null))
        val result = remoteDataSource.getUserInfo()
        when (result) {
            is ResultData.Success -> {
                // 成功时，将获取到的 userInfo 存储到数据库，并返回
                val userInfo = result.data
                setLoggedInUserInfo(userInfo)
                uiStatus?.postValue(ListModel(null, false, null, true, null))
            }
            is ResultData.ErrorMessage -> {
                uiStatus?.postValue(
                    ListModel(
                        null, false, result.message, false, result.code
                    )
                )
            }
            is ResultData.Error -> {
                // 异常时，返回
                uiStatus?.postValue(
                    ListModel(
                        null, false, result.message, false, null
                    )
                )
            }
        }
    }

    /**
     * 缓存用户信息到Room
     */
    private suspend fun setLoggedInUserInfo(loggedInUserInfo: UserInfo?) {
        // The name is set even when the info is null, so setUserName then receives null.
        setUserName(loggedInUserInfo?.studentName)
        // This uses the same clear-then-insert pattern as setLoggedInUser, so at most one UserInfo
        // row remains and a null response leaves the table empty.
        userInfoDao.deleteAll()
        loggedInUserInfo?.let { userInfoDao.insert(it) }
    }

}
