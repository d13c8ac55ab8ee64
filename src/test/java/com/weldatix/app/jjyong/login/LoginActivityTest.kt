/*
 * Drives LoginActivity under Robolectric against the test backend, covering SMS-code login,
 * one-click login from the SIM number, the agreement links, input checks and failure handling. The
 * screen reads its agreements from MMKV, so storeLoginAgreements must write them before open
 * builds the screen. tap moves past the click guard before clicking and by default idles again so
 * posted replies run. toastOf builds on tap to capture exactly one toast. Outcomes are checked in
 * MMKV, in the backend's stored user and in its request log.
 */
package com.weldatix.app.jjyong.login

import android.os.Looper
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.allowNextClick
import com.weldatix.app.jjyong.beans.ResponseArrayBean.ResponseArrayModel
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.business.login.LoginActivity
import com.weldatix.app.jjyong.databinding.ActivityLoginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : BackendTest() {

    private val phone = TestSupport.PHONE
    /**
     * A getter, so every use reads the default MMKV instance at that moment rather than one
     * captured at construction.
     */
    private val kv get() = MMKV.defaultMMKV()

    /** Caches the login page's agreements (E5) under LandingPageAgreement as openPage_login does. */
    private fun storeLoginAgreements(backend: BackendServer): List<ResponseArrayModel> {
        // Keeps only agreements whose showPages include login, in the backend's order; the Gson
        // round trip turns the JSON elements into ResponseArrayModel values for the cache.
        val login = backend.config().getAsJsonArray("agreements").filter { a ->
            a.asJsonObject.getAsJsonArray("showPages").any { it.asString == "login" }
        }
        val type = object : TypeToken<ArrayList<ResponseArrayModel>>() {}.type
        val list: ArrayList<ResponseArrayModel> = Gson().fromJson(Gson().toJson(login), type)
        kv.encode("LandingPageAgreement", Gson().toJson(list))
        return list
    }

    private lateinit var screen: LoginActivity

    private fun open(): Pair<LoginActivity, ActivityLoginBinding> {
        // Kept in screen so tap can lift the click guard on the page opened last.
        screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        return screen to screen.getBinding()!!
    }

    /** Taps past the click guard; with idle false the reply of a request it sends can't arrive yet. */
    private fun tap(v: View, idle: Boolean = true) {
        // A second of Robolectric's clock passes first, and allowNextClick lifts the guard as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.allowNextClick()
        v.performClick()
        // With idle false, queued work such as a request's reply stays pending, so a test can look
        // at the screen mid-request.
        if (idle) shadowOf(Looper.getMainLooper()).idle()
    }


    /** The toast a tap shows (exactly one). */
    private fun toastOf(v: View): String? {
        val before = ShadowToast.shownToastCount()
        tap(v)
        // Zero or two new toasts fail here, before the text is read.
        assertEquals("one toast", before + 1, ShadowToast.shownToastCount())
        return TestSupport.toast()
    }

    private fun blocksTouches(v: ViewGroup) =
        v.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))

    /**
     * Counts logged requests containing path, so a path fragment matches every request to it.
     */
    private fun count(backend: BackendServer, path: String) = backend.requests().count { it.contains(path) }

    @Test
    fun smsCodeLoginSignsInAndFinishes() {
        val backend = TestSupport.backend()
        var tokenSent: String? = null
        // Records the token header sent with the user info request; returning null lets the
        // backend's normal reply go out.
        backend.addHandler(null, "/api/user-server/app-api/app/getLoginUserInfo") { q -> tokenSent = q.header(backend.tokenName()); null }
        storeLoginAgreements(backend)
        val (activity, b) = open()
        b.etPhone.setText(phone)
        b.cbSelected.isChecked = true
        tap(b.tvGetCode)
        // The countdown starts at 60 seconds, and the button is unclickable while it runs.
        TestSupport.waitUntil("countdown") { b.tvGetCode.text.toString() == "重新获取(60s)" }
        assertFalse(b.tvGetCode.isClickable)
        // The backend remembers the last code it sent to this phone.
        b.etCode.setText(backend.lastSmsCode(phone))
        tap(b.slLogin)
        TestSupport.waitUntil("screen finished") { activity.isFinishing }
        val token = kv.decodeString("TOKEN_VALUE")
        assertEquals(backend.tokenName(), kv.decodeString("TOKEN_KEY"))
        assertEquals(backend.tokenOf(phone), token)
        assertTrue(backend.isTokenValid(token))
        assertEquals("the user info request carries the new token", token, tokenSent)
        assertEquals(backend.user(phone).get("userId").asString, kv.decodeString("USER_ID"))
        assertEquals(phone, kv.decodeString("USER_MOBILE_TEXT"))
        // The masked form shows only the first three and last four digits.
        assertEquals("138****8000", kv.decodeString("USER_MOBILE"))
        // the accepted agreements go along as "id/version", comma separated
        assertEquals("1/3,2/5,3/2", backend.user(phone).getAsJsonObject("lastLogin").get("loginAgreement").asString)
    }

    @Test
    fun oneClickLoginWithTheSimsNumberSignsIn() {
        val backend = TestSupport.backend()
        val line = "13900139000"
        val tm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java))
        // A ready SIM with a line number makes one-click login available, and that number becomes
        // the signed-in account.
        tm.setSimState(TelephonyManager.SIM_STATE_READY)
        tm.setLine1Number(line)
        JVerificationInterface.init(RuntimeEnvironment.getApplication()) { _, _ -> } // as initialize_oneClickLogin does
        val (activity, b) = open()
        assertEquals(View.VISIBLE, b.tvOneKeyLogin.visibility)
        // The screen pulls up one-click login by itself and records 1 here; it then finishes
        // without any tap.
        assertEquals(1, kv.decodeInt("PullUpOneClickLoginPage", 0))
        TestSupport.waitUntil("screen finished") { activity.isFinishing }
        assertEquals(backend.tokenName(), kv.decodeString("TOKEN_KEY"))
        assertEquals(backend.tokenOf(line), kv.decodeString("TOKEN_VALUE"))
    }

    @Test
    fun agreementNamesAreLinksThatOpenTheDocument() {
        val agreements = storeLoginAgreements(TestSupport.backend())
        val (activity, b) = open()
        assertEquals(View.VISIBLE, b.llProtocol.visibility)
        assertFalse("agreements must be ticked by the user", b.cbSelected.isChecked)
        val text = b.tvProtocol.text as Spanned
        // The line is the prefix followed by every agreement name, with nothing between the names.
        assertEquals("我已阅读并同意" + agreements.joinToString("") { it.agreementName!! }, text.toString())
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        // Sorting by start lines the links up with the agreements' order; each span covers exactly
        // one name.
        assertEquals(agreements.map { it.agreementName }, links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })

        // The second link opens UniversalLinksActivity with that agreement's viewLink as the url
        // extra, which its web view then loads.
        links[1].onClick(b.tvProtocol)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(UniversalLinksActivity::class.java.name, intent.component?.className)
        assertEquals(agreements[1].viewLink, intent.getStringExtra("url"))
        val document = Robolectric.buildActivity(UniversalLinksActivity::class.java, intent).setup().get()
        assertEquals(agreements[1].viewLink, shadowOf(TestSupport.webView(document.getBinding()!!.webView)).lastLoadedUrl)

        // past seven agreements each name is still a link
        val eight = (1..8).map { n -> ResponseArrayModel().apply { agreementName = "《协议$n》"; viewLink = "${agreements[0].viewLink}?$n" } }
        kv.encode("LandingPageAgreement", Gson().toJson(eight))
        val many = open().second.tvProtocol.text as Spanned
        assertEquals(eight.map { it.agreementName }, many.getSpans(0, many.length, ClickableSpan::class.java)
            .sortedBy { many.getSpanStart(it) }.map { many.substring(many.getSpanStart(it), many.getSpanEnd(it)) })

        // without cached agreements the row is hidden and counts as accepted
        kv.removeValueForKey("LandingPageAgreement")
        val bare = open().second
        assertEquals(View.INVISIBLE, bare.llProtocol.visibility)
        assertTrue(bare.cbSelected.isChecked)
    }

    @Test
    fun invalidInputShowsItsToastAndSendsNothing() {
        val backend = TestSupport.backend()
        storeLoginAgreements(backend)
        val (_, b) = open()
        // The code button checks an empty phone, then its format, then the agreement; the login
        // button checks code length before the agreement.
        assertEquals("请输入手机号码", toastOf(b.tvGetCode))
        assertEquals("请输入手机号码", toastOf(b.slLogin))
        // Ten digits fail here, and the eleven-digit number below fails too, so the check is not
        // only on length.
        b.etPhone.setText("1380013800")
        assertEquals("请输入正确的手机号码", toastOf(b.tvGetCode))
        b.etPhone.setText("12800138000")
        assertEquals("请输入正确的手机号码", toastOf(b.slLogin))
        b.etPhone.setText(phone)
        assertEquals("请阅读并勾选页面协议", toastOf(b.tvGetCode))
        // Five digits are refused as a code; six get through to the agreement check.
        b.etCode.setText("12345")
        assertEquals("请输入正确的验证码", toastOf(b.slLogin))
        b.etCode.setText("123456")
        assertEquals("请阅读并勾选页面协议", toastOf(b.slLogin))
        assertEquals("一键登录认证授权失败，请使用验证码登录", toastOf(b.tvOneKeyLogin))
        // nothing went out: the first valid request is the only one the server sees
        b.cbSelected.isChecked = true
        tap(b.tvGetCode)
        TestSupport.waitUntil("countdown") { b.tvGetCode.text.startsWith("重新获取(") }
        // One send-code request and no login request prove that none of the invalid taps reached
        // the server.
        assertEquals(1, count(backend, "/app/send/verify/code"))
        assertEquals(0, count(backend, "/app/login"))
    }

    @Test
    fun failedLoginShowsTheServersMessageAndFreesTheForm() {
        val backend = TestSupport.backend()
        val failing = "13500135000"
        // Only the failing number gets a 500 with an envelope; other numbers fall through to
        // normal login handling.
        backend.addHandler(null, "/api/user-server/app-api/app/login") { q ->
            if (q.param("phoneNumber") == failing) BackendServer.Reply.envelope(1, "服务器错误", null).status(500) else null
        }
        val (activity, b) = open()
        b.etPhone.setText(phone)
        tap(b.tvGetCode)
        TestSupport.waitUntil("countdown") { b.tvGetCode.text.startsWith("重新获取(") }
        // Picks a code sure to differ from the one sent, so the server refuses the first login.
        b.etCode.setText(if (backend.lastSmsCode(phone) == "000000") "111111" else "000000")
        // The reply stays pending, so the blocked form can be seen while the login is in flight.
        tap(b.slLogin, idle = false)
        assertTrue("form blocked while the login runs", blocksTouches(b.llNoClick))
        TestSupport.waitUntil("server's message") { TestSupport.toast() == "验证码错误或已过期" }
        assertFalse(blocksTouches(b.llNoClick))

        // an HTTP error goes to onError: no message, form freed
        val toasts = ShadowToast.shownToastCount()
        b.etPhone.setText(failing)
        tap(b.slLogin)
        // Waits for both the second login request and the unblocked form, since the error is
        // handled after the request returns.
        TestSupport.waitUntil("error handled") { count(backend, "/app/login") == 2 && !blocksTouches(b.llNoClick) }
        assertEquals("no message (${TestSupport.toast()})", toasts, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
        assertNull(kv.decodeString("TOKEN_VALUE"))

        // the countdown runs out after 60 s and the button works again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // Idling 60 seconds on Robolectric's clock runs the whole countdown at once.
        assertEquals("重新获取", b.tvGetCode.text.toString())
        assertTrue(b.tvGetCode.isClickable)
    }
}
