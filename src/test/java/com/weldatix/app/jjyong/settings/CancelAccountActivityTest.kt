/*
 * Robolectric tests for account cancellation: the agreement dialog, SMS-code verification, the
 * resend countdown, and refusal while a loan is outstanding. The helpers wait for the screen's
 * agreement load and for the bottom-sheet code pad, because both arrive asynchronously. A
 * successful cancellation is checked end to end: the user is deleted on the server, logout is sent
 * to Dart, the stored token is cleared, and the screen finishes.
 */
package com.weldatix.app.jjyong.settings

import android.os.Looper
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.TestSupport.PHONE
import com.weldatix.app.jjyong.business.set.CancelAccountActivity
import com.weldatix.app.jjyong.settings.SettingsSupport.busy
import com.weldatix.app.jjyong.settings.SettingsSupport.calls
import com.weldatix.app.jjyong.settings.SettingsSupport.flutter
import com.weldatix.app.jjyong.settings.SettingsSupport.tap
import com.weldatix.app.jjyong.utils.Constants
import com.weldatix.app.jjyong.views.PasswordEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CancelAccountActivityTest : BackendTest() {

    /**
     * Returns only after the screen's busy state clears, so taps in the tests never race the
     * agreement load.
     */
    private fun open(): CancelAccountActivity {
        val screen = Robolectric.buildActivity(CancelAccountActivity::class.java).setup().get()
        TestSupport.waitUntil("the cancellation agreements") { !busy(screen) }
        return screen
    }

    private fun codePad(): BottomSheetDialog {
        // The safe cast keeps polling while the latest dialog is still some other dialog, such as
        // the agreement.
        TestSupport.waitUntil("the code pad") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    @Test
    fun cancellationChecksShowsAgreementVerifiesTheCodeAndCancels() {
        val server = TestSupport.backend()
        TestSupport.signIn()
        val host = flutter()
        val screen = open()

        tap(screen, screen.getBinding()!!.tvLogoff)
        TestSupport.waitUntil("the agreement") { ShadowDialog.getLatestDialog() is CancelAccountActivity.LogoffDialog }
        val agreement = ShadowDialog.getLatestDialog()
        val web = TestSupport.webView(agreement.findViewById(R.id.ll_webView))!!
        // The agreement web view loads the cancellation agreement's address taken from the server
        // config.
        assertEquals("https://files.backend.example/docs/JJY-ZHZXXY.html", shadowOf(web).lastLoadedUrl)
        agreement.findViewById<TextView>(R.id.tv_confirm).performClick()

        val pad = codePad()
        assertEquals("验证码已发送至138****8000", pad.findViewById<TextView>(R.id.description2)!!.text.toString())
        // Reads the code the server issued for the logout purpose to this number; it is null if
        // none was sent.
        val code = server.lastSmsCode("logout", PHONE)!!
        val digits = pad.findViewById<PasswordEditText>(R.id.passwordEdt)!!
        // Picks a six-digit string that always differs from the real code: 111111 if the code is
        // 000000, and 000000 otherwise.
        digits.setText(if (code == "000000") "111111" else "000000")
        TestSupport.waitUntil("the wrong code's message") { TestSupport.toast() == "验证码错误或已过期" }
        assertTrue(pad.isShowing)
        // After a wrong code the pad stays open and the account still exists.
        assertNotNull(server.user(PHONE))

        // Entering the full six digits submits the code without a button tap.
        digits.setText(code)
        TestSupport.waitUntil("logout towards Dart") { "logout" in calls(host) }
        assertEquals("账号已注销", TestSupport.toast())
        assertFalse(pad.isShowing)
        assertNull(server.user(PHONE))
        assertNull(MMKV.defaultMMKV().decodeString(Constants.TOKEN_VALUE))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withoutAgreementThePadOpensAtOnceAndResendsAfterSixtySeconds() {
        val server = TestSupport.backend()
        // Removes every agreement whose showPages include appCancel, so no cancellation agreement
        // exists and tapping opens the pad at once.
        server.config().getAsJsonArray("agreements")
            .removeAll { a -> a.asJsonObject.getAsJsonArray("showPages").any { it.asString == "appCancel" } }
        TestSupport.signIn()
        val screen = open()

        tap(screen, screen.getBinding()!!.tvLogoff)
        val pad = codePad()
        assertFalse(ShadowDialog.getShownDialogs().any { it is CancelAccountActivity.LogoffDialog })
        val resend = pad.findViewById<TextView>(R.id.forgotPassword)!!
        // Matches a countdown from 60s down to 0s, for example 59s; the resend link must not be
        // clickable while it counts.
        val counting = Regex("[1-6]?[0-9]s")
        assertTrue(resend.text.toString().matches(counting))
        assertFalse(resend.isClickable)
        // Idling the main looper for 61 seconds passes the full 60-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("重新获取", resend.text.toString())
        assertTrue(resend.isClickable)

        resend.performClick()
        TestSupport.waitUntil("the second code") { resend.text.toString().matches(counting) }
        // One code was sent when the pad opened and one on resend.
        assertEquals(2, server.requests().count { it.endsWith("/sms/send/code") })
        assertTrue(pad.isShowing)
    }

    @Test
    fun anOutstandingLoanRefusesTheCancellation() {
        val server = TestSupport.backend()
        // This seeded number has an unpaid loan, which the server uses to refuse cancellation.
        TestSupport.signIn("13900139000")
        val screen = open()
        val logoff = screen.getBinding()!!.tvLogoff

        tap(screen, logoff)
        TestSupport.waitUntil("the refusal") { TestSupport.toast() == "您有未结清的借款，暂不能注销账号" }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // After the refusal the button is clickable again, no dialog is shown, and no logout code
        // was issued.
        assertTrue(logoff.isClickable)
        assertNull(server.lastSmsCode("logout", "13900139000"))
    }
}
