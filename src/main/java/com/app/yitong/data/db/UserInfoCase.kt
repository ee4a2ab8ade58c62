package com.app.yitong.data.db

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.app.yitong.data.bean.UserInfo

/**
 * Every value follows the first User row's userId, and is null while User is empty; getUserInfo
 * leaves that null out, as its readers take the row as given.
 */
class UserInfoCase {
    private val userInfoDao = AppDatabase.getInstance().userInfoDao()


    /**
     * 清除UserInfo表
     */
    suspend fun clearUserInfo() {
        userInfoDao.deleteAll()
    }

    fun getUserInfo(): LiveData<UserInfo> {
        val userInfo = MediatorLiveData<UserInfo>()
        userInfo.addSource(userInfoDao.loadUserInfo()) { it?.let(userInfo::setValue) }
        return userInfo
    }

    fun getStudentId(): LiveData<String> {
        return userInfoDao.loadStudentId()
    }

    fun getStudentName(): LiveData<String> {
        return userInfoDao.loadStudentName()
    }

    fun getHeadImage(): LiveData<String> {
        return userInfoDao.loadHeadImage()
    }
}
