package com.app.yitong

import android.content.Intent
import android.os.Environment
import android.os.Looper
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.User
import com.app.yitong.data.db.AppDatabase
import com.app.yitong.data.repository.LoginRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.ext.apiDomain
import com.app.yitong.ext.setLoginState
import com.app.yitong.util.ListModel
import com.app.yitong.util.RSAUtils
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * Base of the app's tests: Robolectric creates MyApplication from the manifest for each test, and
 * the app talks to the stand-in school server that the build starts (target/server).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /** Storage mounted, so the app's folders (Constants.appRootPath) lie in the test's own storage. */
    @Before
    fun mountStorage() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    @After
    fun stopApp() {
        stopKoin()
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    /** Runs the main looper until [value] gives non-null (requests run on real threads). */
    fun <T> waitFor(timeoutMs: Long = 15000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) =
        waitFor(timeoutMs) { if (condition()) true else null }

    /** The next activity the app starts (requests run on real threads). */
    fun started(): Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** The last SMS code the server's log shows for "account:<x>" or "phone:<x>". */
    fun smsCode(key: String): String = waitFor {
        File("target/server/server.log").readLines().lastOrNull { it.startsWith("SMS code for $key:") }
            ?.substringAfterLast(": ")
    }

    fun encrypt(password: String): String = RSAUtils.encrypt(Constants.key, password)

    /**
     * Signs in through the app's own repository and the server, as login and the project choice
     * do: user stored, first college's first major chosen, token and info fetched.
     */
    fun signIn(account: String): User {
        val repository = LoginRepository(RemoteDataSource())
        val model = MutableLiveData<ListModel<User>>()
        runBlocking(Dispatchers.IO) { repository.login(account, encrypt("Passw0rd!"), model) }
        val user = waitFor { model.value?.showSuccess }
        val college = user.collegeList!![0]
        apiDomain = college.apiDomain!!
        RetrofitUrlManager.getInstance().putDomain("apiDomain", college.apiDomain)
        runBlocking(Dispatchers.IO) {
            repository.getUserToken(college.userId, college.majorList!![0].studentEnrollId, null)
            repository.getUserInfo(null)
        }
        setLoginState(true)
        return user
    }
}
