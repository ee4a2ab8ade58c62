/*
 * Lets Room store a UserMajor list as one JSON text column through Gson; null and empty lists both
 * become null, so an empty list reads back as null.
 */
package com.app.yitong.data.db

import androidx.room.TypeConverter
import com.app.yitong.data.bean.UserMajor
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken

class MajorConverter {
    @TypeConverter
    fun objectToString(list: MutableList<UserMajor>?): String? {
        return if (null == list || list.isEmpty()) {
            null
        } else GsonUtils.toJson(list)
    }

    @TypeConverter
    fun stringToObject(src: String?): MutableList<UserMajor>? {
        if (null == src || src.isEmpty()) {
            return null
        }
        // The TypeToken keeps the element type past erasure, so Gson builds UserMajor objects.
        val type = object : TypeToken<List<UserMajor?>?>() {}.type
        return GsonUtils.fromJson(src, type)
    }
}
