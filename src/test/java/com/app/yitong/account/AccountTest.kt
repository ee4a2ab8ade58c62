/*
 * Covers the account screens reached without a token: password reset by SMS code, phone binding,
 * SMS sign-in, the password rule that the reset and bind screens apply before calling the server,
 * and RSA encryption of passwords. The top-level helpers are shared across the package. They build
 * a screen from the intent another call started, type into and click views by id, read the title
 * bar and wait for a toast. SMS codes are read back from the server, through smsCode or, for phone
 * codes, its log, so that the tests can type them into the screens.
 */
package com.app.yitong.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.yitong.AppTest
import com.app.yitong.R
import com.app.yitong.data.bean.User
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.repository.datasource.RemoteDataSource
import com.app.yitong.ext.getUserName
import com.app.yitong.ext.loginState
import com.app.yitong.ext.setToken
import com.app.yitong.ext.token
import com.app.yitong.ui.BindPhoneActivity
import com.app.yitong.ui.ForgetPassWordActivity
import com.app.yitong.ui.LoginActivity
import com.app.yitong.ui.MainActivity
import com.app.yitong.ui.PhoneSecurityActivity
import com.app.yitong.util.PasswordUtil
import com.app.yitong.util.RSAUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.KeyPairGenerator
import java.time.Duration
import java.util.Base64
import javax.crypto.Cipher

/**
 * A getter, so each use reads the current test's application rather than one captured when the
 * file was loaded.
 */
val app get() = RuntimeEnvironment.getApplication()

/** Runs [start], then creates the activity it started, from its intent. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> startScreen(start: () -> Unit): T {
    start()
    val intent = shadowOf(app).nextStartedActivity
    // nextStartedActivity removes the intent it returns, so each start is consumed once; setup
    // runs the new activity through create, start and resume. If start opened nothing, the intent
    // is null and this throws.
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

fun AppTest.nextScreen(): String = started().component!!.className

/**
 * Waits instead of reading at once, since most toasts follow a server answer.
 */
fun AppTest.toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

fun Activity.type(id: Int, text: String) = requireViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = requireViewById<View>(id).performClick()

fun Activity.title() = requireViewById<CommonTitleBar>(R.id.titleBar).centerTextView.text.toString()

/**
 * Password reset, phone binding, sign-in by SMS code and the password rules they rest on.
 * Changes accounts 20230002 (reset) and 20230006 (bound).
 */
class AccountTest : AppTest() {
    // The toast for a password that fails PasswordUtil: 8 to 18 characters mixing any two of
    // letters, digits and symbols.
    private val rule = "密码必须为8~18位，字符、数字和符号中的任意两种组合"

    private fun countdown(screen: Activity) {
        val label = screen.requireViewById<TextView>(R.id.tvGetCode)
        waitUntil { label.text.endsWith("秒后重新获取") }
        // Sixty simulated seconds on the main looper must bring the original label back, so the
        // countdown ends within 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", label.text.toString())
    }

    @Test
    fun forgotPasswordResetsWithSmsCode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The question link on login opens the reset screen under its forgot-password title, while
        // startActivity with 2 gives the change-password one.
        val forgot = startScreen<ForgetPassWordActivity> { login.click(R.id.tvQuestion) }
        assertEquals("忘记密码", forgot.title())
        assertEquals("修改密码", startScreen<ForgetPassWordActivity> { ForgetPassWordActivity.startActivity(app, 2) }.title())
        forgot.type(R.id.etAccount, "20230002")
        forgot.click(R.id.tvGetCode)
        // The code is keyed by account on the server, which is what smsCode("account:…") reads
        // back.
        toast("发送短信成功，请注意查收")
        countdown(forgot)
        val reset = forgot.requireViewById<View>(R.id.sbReset)
        forgot.type(R.id.etPhone, "13800000002")
        forgot.type(R.id.etCode, smsCode("account:20230002"))
        // The button stays disabled until every field has text, whatever the password looks like;
        // the rule is applied only on click.
        assertFalse(reset.isEnabled)
        forgot.type(R.id.etPassWord, "password")
        assertTrue(reset.isEnabled)
        reset.performClick()
        // Letters alone fail the rule, so the screen toasts and sends nothing.
        assertEquals(rule, ShadowToast.getTextOfLatestToast())
        forgot.type(R.id.etPassWord, "Passw0rd!")
        reset.performClick()
        toast("修改密码成功")
        assertTrue(forgot.isFinishing)
    }

    @Test
    fun bindPhoneStoresThePhone() {
        val bind = startScreen<BindPhoneActivity> { BindPhoneActivity.startActivity(app, "20230006", "u6") }
        bind.click(R.id.tvGetCode)
        // Without a phone, the code request stops at a toast.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        bind.type(R.id.etPhone, "13800000006")
        bind.click(R.id.tvGetCode)
        toast("发送短信成功，请注意查收")
        countdown(bind)
        // the phone goes out encrypted, so the code is the last one the server sent to a phone
        bind.type(R.id.etCode, File("target/server/server.log").readLines()
            .last { it.startsWith("SMS code for phone:") }.substringAfterLast(": "))
        // Still disabled with a code but no password.
        assertFalse(bind.requireViewById<View>(R.id.sbSure).isEnabled)
        bind.type(R.id.etPassWord, "Passw0rd!")
        bind.click(R.id.sbSure)
        toast("绑定成功")
        assertTrue(bind.isFinishing)
        val source = RemoteDataSource()
        runBlocking(Dispatchers.IO) {
            // Binding set the account's state to "0"; it is read through a direct RemoteDataSource
            // login, not through a screen.
            assertEquals("0", (source.login("20230006", encrypt("Passw0rd!")) as ResultData.Success<User>).data.state)
            // the reset call checks the stored phone before the code
            assertEquals("验证码错误或已失效",
                (source.forgetPassword("20230006", encrypt("x"), "-", "13800000006") as ResultData.ErrorMessage).message)
        }
    }

    @Test
    fun phoneSecurityLogsInWithSmsCode() {
        val screen = startScreen<PhoneSecurityActivity> { PhoneSecurityActivity.startActivity(app, "20230005", encrypt("Passw0rd!")) }
        // Opening the screen requests a code by itself, so the toast shows without a click.
        toast("发送短信成功，请注意查收")
        assertFalse(screen.requireViewById<View>(R.id.sbSure).isEnabled)
        screen.type(R.id.etCode, smsCode("account:20230005"))
        screen.click(R.id.sbSure)
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertTrue(loginState && token.isNotEmpty())
        // A correct code signs in fully: main opens, login state, token and user name are stored.
        assertEquals("孙五", getUserName())
        setToken("expired")
        screen.mViewModel.getInfo()
        assertEquals(LoginActivity::class.java.name, nextScreen())
        assertFalse(loginState)
        // With a token the server rejects, getInfo opens login and clears login state and token.
        assertEquals("", token)
    }

    @Test
    fun passwordRuleAsTheScreensApplyIt() {
        listOf("abcd1234", "abcd!@#$", "1234!@#$").forEach { assertTrue(it, PasswordUtil.checkPassword(it)) }
        // checkPassword alone: any two of letters, digits and symbols pass; a single kind, or an
        // empty string, fails.
        listOf("abcdefgh", "12345678", "!@#$%^&*", "").forEach { assertFalse(it, PasswordUtil.checkPassword(it)) }
        // unknown account and user: a password that passes the rule reaches the server and is refused there
        val forgot = startScreen<ForgetPassWordActivity> { ForgetPassWordActivity.startActivity(app, 1) }
        forgot.type(R.id.etAccount, "20230000")
        val bind = startScreen<BindPhoneActivity> { BindPhoneActivity.startActivity(app, "20230000", "u0") }
        for ((screen, button) in listOf(forgot to R.id.sbReset, bind to R.id.sbSure)) {
            screen.type(R.id.etPhone, "13900000000")
            screen.type(R.id.etCode, "000000")
            // Both screens get the same passwords: 7 and 19 characters fail locally, 8 and 18
            // reach the server.
            for ((password, passes) in listOf("Abc1234" to false, "Abc12345" to true,
                    "Abcdefghi123456789" to true, "Abcdefghi1234567890" to false)) {
                // Counting toasts tells a fresh toast from an earlier one with the same text, as
                // the messages repeat.
                val shown = ShadowToast.shownToastCount()
                screen.type(R.id.etPassWord, password)
                screen.click(button)
                waitUntil { ShadowToast.shownToastCount() > shown }
                if (passes) assertEquals("账号不存在", ShadowToast.getTextOfLatestToast())
                else assertEquals(rule, ShadowToast.getTextOfLatestToast())
            }
        }
    }

    @Test
    fun rsaEncryptsForTheKeyHolder() {
        // A fresh key pair, so decryption with its private half proves that RSAUtils used the
        // given public key and PKCS#1 padding.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val key = Base64.getEncoder().encodeToString(pair.public.encoded)
        val sealed = RSAUtils.encrypt(key, "Passw0rd!密码")
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        // The text must come back whole, Chinese characters included, as Kotlin's
        // String(ByteArray) reads UTF-8.
        assertEquals("Passw0rd!密码", String(cipher.doFinal(Base64.getDecoder().decode(sealed))))
        // PKCS#1 v1.5 padding is random, so two encryptions of the same text differ.
        assertNotEquals(sealed, RSAUtils.encrypt(key, "Passw0rd!密码"))
    }
}
