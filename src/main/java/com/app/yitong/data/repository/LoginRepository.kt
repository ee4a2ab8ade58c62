/*
 * Handles login and fetches the user's token and profile from a remote source, storing the results
 * locally and reporting each request through an optional LiveData of ListModel. Each public method
 * posts a loading state, awaits the remote call, then posts a final state chosen by the ResultData
 * subtype: success, error with code, or error without code. login saves the returned User,
 * getUserToken passes a non-empty token to setToken, and getUserInfo saves the UserInfo and passes
 * its student name to setUserName. Both DAOs are taken from AppDatabase.getInstance() when the
 * repository is constructed, so the database must be usable before then.
 */
package com.app.yitong.data.repository

import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.UserInfo
import com.app.yitong.data.bean.UserToken
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.db.AppDatabase
import com.app.yitong.data.db.UserDao
import com.app.yitong.data.db.UserInfoDao
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.ext.setToken
import com.app.yitong.ext.setUserName
import com.app.yitong.util.ListModel

open class LoginRepository(
    private val remoteDataSource: RemoteDataSource
) {

    /**
     * Both DAOs are resolved once, at construction, and reused for every call.
     */
    private val userDao: UserDao = AppDatabase.getInstance().userDao()
    private val userInfoDao: UserInfoDao = AppDatabase.getInstance().userInfoDao()


    /**
     * With a null listModel, the login still runs and a successful user is still saved.
     */
    suspend fun login(username: String?, password: String?, listModel: MutableLiveData<ListModel<User>>?) {
        listModel?.postValue(ListModel(showLoading = true))
        when (val response = remoteDataSource.login(username, password)) {
            is ResultData.Success -> {
                // Saving finishes before the success is posted, so an observer reacting to it can
                // already read the stored user.
                setLoggedInUser(response.data)
                listModel?.postValue(ListModel(showSuccess = response.data, showLoading = false))
            }
            is ResultData.ErrorMessage -> {
                // Only ErrorMessage carries a code; the Error branch below leaves errorCode at
                // ListModel's default.
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = response.message,
                        errorCode = response.code
                    )
                )
            }
            is ResultData.Error -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = response.message
                    )
                )
            }
        }
    }


    /**
     * 保存用户
     */
    private suspend fun setLoggedInUser(loggedInUser: User?) {
        // Clearing first means the table holds only this login's user, and a null user leaves the
        // table empty.
        userDao.deleteAll()
        loggedInUser?.let { userDao.insert(it) }
    }


    /**
     * No value is ever put into showSuccess here, so the Int type parameter goes unused;
     * completion is signalled only by showEnd.
     */
    suspend fun getUserToken(
        userId: String?,
        studentEnrollId: String?,
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        listModel?.postValue(ListModel(showLoading = true))
        when (val response = remoteDataSource.getUserToken(userId, studentEnrollId)) {
            is ResultData.Success -> {
                val userToken: UserToken = response.data
                // For a null or empty token, setToken is not called, but showEnd is still posted
                // as if the call succeeded.
                if (!userToken.token.isNullOrEmpty()) {
                    setToken(userToken.token)
                }
                // No data is attached here; showEnd is the only success signal.
                listModel?.postValue(ListModel(showLoading = false, showEnd = true))
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = response.message,
                        errorCode = response.code
                    )
                )
            }
            is ResultData.Error -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = response.message
                    )
                )
            }
        }
    }


    /**
     * Same loading-then-end pattern as getUserToken, except that the returned UserInfo is stored
     * before showEnd is posted.
     */
    suspend fun getUserInfo(
        listModel: MutableLiveData<ListModel<Int>>?
    ) {
        listModel?.postValue(ListModel(showLoading = true))
        when (val response = remoteDataSource.getUserInfo()) {
            is ResultData.Success -> {
                setLoggedInUserInfo(response.data)
                listModel?.postValue(ListModel(showLoading = false, showEnd = true))
            }
            is ResultData.ErrorMessage -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = response.message,
                        errorCode = response.code
                    )
                )
            }
            is ResultData.Error -> {
                listModel?.postValue(
                    ListModel(
                        showLoading = false,
                        showError = response.message
                    )
                )
            }
        }
    }


    /**
     * setUserName runs even when the info is null and then receives null. The table is cleared
     * either way, and a row is inserted only for non-null info.
     */
    private suspend fun setLoggedInUserInfo(loggedInUserInfo: UserInfo?) {
        setUserName(loggedInUserInfo?.studentName)
        userInfoDao.deleteAll()
        loggedInUserInfo?.let { userInfoDao.insert(it) }
    }
}
