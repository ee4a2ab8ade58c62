/*
 * Reads UserInfo fields for whichever user the first User row names, each as LiveData. While User
 * is empty the subquery yields NULL, and userId = NULL matches no row, so each value is null.
 */
package com.app.yitong.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.app.yitong.data.bean.UserInfo

/**
 * Each query reads both tables, so Room re-emits when either User or UserInfo changes; a new User
 * row switches the data shown. insert replaces a row with a conflicting key.
 */
@Dao
interface UserInfoDao {
    /**
     * 加载UserInfo表
     */
    @Query("SELECT * FROM UserInfo WHERE userId = (SELECT userId FROM User LIMIT 1)")
    fun loadUserInfo(): LiveData<UserInfo>

    /**
     * 加载UserInfo表学号
     */
    @Query("SELECT studentId FROM UserInfo WHERE userId = (SELECT userId FROM User LIMIT 1)")
    fun loadStudentId(): LiveData<String>

    /**
     * 加载UserInfo表姓名（Name）
     */
    @Query("SELECT studentName FROM UserInfo WHERE userId = (SELECT userId FROM User LIMIT 1)")
    fun loadStudentName(): LiveData<String>

    /**
     * 加载UserInfo表头像（ImageUrl）
     */
    @Query("SELECT imageUrl FROM UserInfo WHERE userId = (SELECT userId FROM User LIMIT 1)")
    fun loadHeadImage(): LiveData<String>

    /**
     * 同步新增UserInfo数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userInfo: UserInfo)

    /**
     * 删除UserInfo表
     */
    @Query("DELETE FROM UserInfo")
    suspend fun deleteAll()
}
