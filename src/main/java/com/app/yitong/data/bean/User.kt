/*
 * Room entity for a user, with collegeList stored through CollegeConverter.
 */
package com.app.yitong.data.bean

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.app.yitong.data.db.CollegeConverter

/**
 * Room generates a key only for 0, so default 1 is stored.
 */
@Entity
data class User(
    @PrimaryKey(autoGenerate = true)
    val key: Int = 1,
    val userId: String?,
    val state: String?,
    val appType: String?,
    @field:TypeConverters(CollegeConverter::class)
    val collegeList: List<UserCollege>? = null
)
