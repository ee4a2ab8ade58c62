/*
 * Holds the app's one Room database over the User and UserInfo tables at schema version 3. It is
 * built lazily on the first getInstance call and upgrades older files through two chained
 * migrations.
 */
package com.app.yitong.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.app.yitong.app.MyApplication
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.UserInfo

@Database(entities = [User::class, UserInfo::class], version = 3)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the re-check inside synchronized stops two threads that both saw null from each building
         * a database.
         */
        fun getInstance(): AppDatabase {
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                return INSTANCE ?: buildDatabase().also { INSTANCE = it }
            }
        }


        private fun buildDatabase(): AppDatabase {
            // Room runs migrations in sequence, so a version 1 file goes through migration_1_2 and
            // then migration_2_3; a stored version with no path to 3 makes Room fail on open.
            return Room.databaseBuilder(
                MyApplication.CONTEXT,
                AppDatabase::class.java, "YiTong.db"
            )
                .addMigrations(migration_1_2)
                .addMigrations(migration_2_3)
                .build()
        }

        private var migration_1_2: Migration = object : Migration(
            1,
            2
        ) {
            // Adds three nullable columns, so existing rows get NULL in each.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE User ADD COLUMN userId VARCHAR(64)")
                database.execSQL("ALTER TABLE User ADD COLUMN state VARCHAR(64)")
                database.execSQL("ALTER TABLE User ADD COLUMN appType VARCHAR(64)")
            }
        }

        // Rebuilds the User table through a temporary copy
        private var migration_2_3: Migration = object : Migration(
            2,
            3
        ) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Copy, drop and rename must run in this order: dropping User first would lose its
                // rows, and the rename only succeeds once the name User is free.
                database.execSQL("CREATE TABLE `Temp_User` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 1, `userId` VARCHAR(64), `state` VARCHAR(64), `appType` VARCHAR(64),`collegeList` TEXT)")

                database.execSQL("INSERT INTO `Temp_User` (`key`,`userId`,`state`,`appType`,`collegeList`)SELECT `key`,`userId`,`state`,`appType`,`collegeList` FROM User")
                database.execSQL("DROP TABLE User")
                database.execSQL("ALTER TABLE Temp_User RENAME TO User")
            }
        }
    }

    abstract fun userDao(): UserDao

    abstract fun userInfoDao(): UserInfoDao
}
