/*
 * Robolectric tests for the two-step phone-number change. In step one the user verifies the
 * current number by SMS code; in step two the user gets a code for the new number and confirms,
 * after which the server moves the account, logout is sent to Dart and the token is cleared. The
 * second test covers a wrong code, a number that is already registered, and a user who has used up
 * the yearly change limit. Each step waits for the screen's busy state or a toast, because every
 * call is asynchronous.
 */
package com.weldatix.app.jjyong.settings

import android.view.View
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.TestSupport.PHONE
import com.weldatix.app.jjyong.business.set.ChangePhoneNumberActivity
import com.weldatix.app.jjyong.settings.SettingsSupport.busy
import com.weldatix.app.jjyong.settings.SettingsSupport.calls
import com.weldatix.app.jjyong.settings.SettingsSupport.flutter
import com.weldatix.app.jjyong.settings.SettingsSupport.tap
import com.weldatix.app.jjyong.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangePhoneNumberActivityTest : BackendTest() {

    /**
     * An unregistered number, so it can be bound; after the change the account sits under it.
     */
    private val newPhone = "13500135000"

    private fun open() = Robolectric.buildActivity(ChangePhoneNumberActivity::class.java).setup().get()

    @Test
    fun changeVerifiesTheOldNumberThenBindsTheNewOne() {
        val server = TestSupport.backend()
        TestSupport.signIn()
        val host = flutter()
        val screen = open()
        val b = screen.getBinding()!!
        // The current number is shown masked, with only the first three and last four digits
        // visible.
        assertEquals("138****8000", b.tvMyPhone.text.toString())

        tap(screen, b.tvGetCode1)
        TestSupport.waitUntil("the first code") { !busy(screen) }
        // Sending the code starts a 60-second countdown shown on the button.
        assertEquals("重新获取(60s)", b.tvGetCode1.text.toString())
        b.etCaptcha1.setText(server.lastSmsCode("updatePhone", PHONE))
        tap(screen, b.tvButton)
        // The button text changing to the confirm label marks the switch to step two, where the
        // panels swap.
        TestSupport.waitUntil("step 2") { b.tvButton.text.toString() == "确认换绑" }
        assertEquals(View.GONE, b.llSituation1.visibility)
        assertEquals(View.VISIBLE, b.llSituation2.visibility)

        b.etNewPhone.setText(PHONE)
        tap(screen, b.tvGetCode2)
        // The same-number check needs no wait, so it happens in the app before any request, and no
        // code is issued.
        assertEquals("新手机号不能与当前号码相同", TestSupport.toast())
        assertNull(server.lastSmsCode("updatePhone", PHONE))

        b.etNewPhone.setText(newPhone)
        tap(screen, b.tvGetCode2)
        TestSupport.waitUntil("the second code") { TestSupport.toast() == "验证码已下发，请注意查收" }
        b.etCaptcha2.setText(server.lastSmsCode("updatePhone", newPhone))
        tap(screen, b.tvButton)
        TestSupport.waitUntil("logout towards Dart") { "logout" in calls(host) }
        assertEquals("手机号换绑成功，请重新登录", TestSupport.toast())
        assertNotNull(server.user(newPhone))
        assertNull(server.user(PHONE))
        // The change signs the user out: the stored token is cleared and the screen finishes.
        assertNull(MMKV.defaultMMKV().decodeString(Constants.TOKEN_VALUE))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun wrongCodeTakenNumberAndUsedUpLimitAreRefused() {
        val server = TestSupport.backend()
        TestSupport.signIn()
        var screen = open()
        val b = screen.getBinding()!!
        tap(screen, b.tvGetCode1)
        TestSupport.waitUntil("the first code") { !busy(screen) }
        val code = server.lastSmsCode("updatePhone", PHONE)!!
        // Picks a value that always differs from the real code: 111111 if the code is 000000, and
        // 000000 otherwise.
        b.etCaptcha1.setText(if (code == "000000") "111111" else "000000")
        tap(screen, b.tvButton)
        TestSupport.waitUntil("the wrong code's message") { !busy(screen) }
        assertEquals("验证码错误或已过期", TestSupport.toast())
        // A wrong code keeps the user on step one.
        assertEquals("下一步", b.tvButton.text.toString())

        b.etCaptcha1.setText(code)
        tap(screen, b.tvButton)
        TestSupport.waitUntil("step 2") { b.tvButton.text.toString() == "确认换绑" }
        // This number is already registered in the seed, so the server refuses it and sends no
        // code.
        b.etNewPhone.setText("13700137000")
        tap(screen, b.tvGetCode2)
        TestSupport.waitUntil("the check of the new number") { !busy(screen) }
        assertEquals("该手机号已注册", TestSupport.toast())
        assertNull(server.lastSmsCode("updatePhone", "13700137000"))

        // Signed in as that number, whose seeded account has used up its changes for the year;
        // step one is refused before any code is sent.
        TestSupport.signIn("13700137000")
        screen = open()
        tap(screen, screen.getBinding()!!.tvGetCode1)
        TestSupport.waitUntil("the limit check") { !busy(screen) }
        assertEquals("本年度修改手机号次数已达上限", TestSupport.toast())
        assertNull(server.lastSmsCode("updatePhone", "13700137000"))
    }
}
