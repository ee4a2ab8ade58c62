/*
 * Room DAO that treats User as a single row: the LIMIT 1 reads give LiveData that holds null while
 * the table is empty. insert blocks its calling thread, and REPLACE overwrites any row with the
 * same primary key.
 */
package com.app.yitong.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.app.yitong.data.bean.User

@Dao
interface UserDao {
    /**
     * 加载User表(User)
     */
    @Query("SELECT * FROM User LIMIT 1")
    fun loadUser(): LiveData<User>

    /**
     * 加载User表(UserCollegeList)
     */
    @Query("SELECT collegeList FROM User LIMIT 1")
    fun loadUserCollegeList(): LiveData<String>

    /**
     * 同步新增User数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    /**
     * 删除User表数据
     */
    @Query("DELETE FROM User")
    suspend fun deleteAll()
}
