/*
 * Sets up process-wide services when the application object is created: a static context, MMKV
 * storage, the utility and toast libraries, the file downloader, debug logging and Koin injection
 * from appModule.
 */
package com.app.yitong.app

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.coder.zzq.smartshow.core.SmartShow
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class MyApplication : Application() {

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        // The MMKVExt accessors call MMKV.defaultMMKV(), which needs this initialization to have
        // run first.
        MMKV.initialize(this)
        Utils.init(this)
        SmartShow.init(this)
        FileDownloader.setup(this)
        //请求日志
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@MyApplication)
            modules(appModule)
        }
    }
}
