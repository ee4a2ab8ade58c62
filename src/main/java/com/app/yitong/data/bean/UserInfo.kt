/*
 * Room entity for a user profile; key defaults to 1, and headImage is stored in column imageUrl.
 */
package com.app.yitong.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class UserInfo(
    @PrimaryKey
    val key: Int = 1,
    val userId: String? = null,
    val studentId: String? = null,
    val studentName: String? = null,
    @ColumnInfo(name = "imageUrl")
    val headImage: String? = null
)
