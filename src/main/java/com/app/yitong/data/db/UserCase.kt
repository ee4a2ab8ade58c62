/*
 * Reads and clears the User table through the shared database's UserDao; reads are Room LiveData
 * that re-emits when User changes.
 */
package com.app.yitong.data.db

import androidx.lifecycle.LiveData
import com.app.yitong.data.bean.User

class UserCase {
    private val userDao = AppDatabase.getInstance().userDao()


    /**
     * 清除User表
     */
    suspend fun clearUser() {
        userDao.deleteAll()
    }

    fun getUser(): LiveData<User> {
        return userDao.loadUser()
    }

    fun getUserCollegeList(): LiveData<String> {
        return userDao.loadUserCollegeList()
    }
}
