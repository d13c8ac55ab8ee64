/*
 * Robolectric tests of the settings screens: each builds its activity with setup(), taps views
 * through SettingsSupport.tap so the main looper has already run the click's work, then checks the
 * next started Intent, the latest dialog, MMKV or the server from TestSupport.backend(). The
 * sign-out and notification tests sign in first. The sign-out test also builds the Flutter host
 * before SetActivity, since the logout is seen through the calls that host's engine records. Work
 * that ends later is awaited with TestSupport.waitUntil, either until the loading view is gone or
 * until a Dart call is recorded.
 */
package com.weldatix.app.jjyong.settings

import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.business.message.MessageNotificationSettingsActivity
import com.weldatix.app.jjyong.business.set.AboutJJYongActivity
import com.weldatix.app.jjyong.business.set.AccountSecurityManagementActivity
import com.weldatix.app.jjyong.business.set.CancelAccountActivity
import com.weldatix.app.jjyong.business.set.ChangePhoneNumberActivity
import com.weldatix.app.jjyong.business.set.SetActivity
import com.weldatix.app.jjyong.settings.SettingsSupport.busy
import com.weldatix.app.jjyong.settings.SettingsSupport.calls
import com.weldatix.app.jjyong.settings.SettingsSupport.flutter
import com.weldatix.app.jjyong.settings.SettingsSupport.tap
import com.weldatix.app.jjyong.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetActivityTest : BackendTest() {

    @Test
    fun openPageSetOpensEachSettingsScreen() {
        val host = flutter()
        host.flutterEngine!!.dartExecutor.send(TestSupport.CHANNEL, "openPage_set", null)
        // The SetActivity is built from the Intent the host started on receiving "openPage_set",
        // so the test covers the Dart-side route into the screen rather than a bare launch.
        val set = Robolectric.buildActivity(SetActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val b = set.getBinding()!!
        val entries = listOf(
            b.tvAccount to AccountSecurityManagementActivity::class.java,
            b.tvRebinding to ChangePhoneNumberActivity::class.java,
            b.tvPush to MessageNotificationSettingsActivity::class.java,
            b.tvAbout to AboutJJYongActivity::class.java,
        )
        // nextStartedActivity takes the intent off the shadow's queue, so each pass checks only
        // what its own tap started; component!! fails the test if a tap started an implicit
        // intent.
        for ((entry, screen) in entries) {
            tap(set, entry)
            assertEquals(screen.name, shadowOf(set).nextStartedActivity.component!!.className)
        }
        // Account security: the permission page of this app, and the cancellation screen.
        val security = Robolectric.buildActivity(AccountSecurityManagementActivity::class.java).setup().get()
        tap(security, security.getBinding()!!.tvPermissions)
        val page = shadowOf(security).nextStartedActivity
        // The permissions entry must open the system app-details page for this very package, with
        // data "package:" plus the package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.action)
        assertEquals("package:" + security.packageName, page.dataString)
        tap(security, security.getBinding()!!.tvLogoff)
        assertEquals(CancelAccountActivity::class.java.name, shadowOf(security).nextStartedActivity.component!!.className)
    }

    @Test
    fun signOutAsksThenEndsTheSessionAndLogsOut() {
        val server = TestSupport.backend()
        val token = TestSupport.signIn()
        val host = flutter()
        val set = Robolectric.buildActivity(SetActivity::class.java).setup().get()
        val exit = set.getBinding()!!.tvExit

        tap(set, exit)
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否退出当前账号？", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Cancel only closes the dialog: no logout request may have reached the server.
        assertFalse(server.requests().any { it.endsWith("/app/logout") })

        tap(set, exit)
        // Fetched again so that the confirm click goes to whatever dialog this second tap showed.
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(dialog.isShowing)
        // Logout completes after the click returns, so the checks below wait for "logout" among
        // the method names sent to Dart. By then the server token is void, both MMKV keys are
        // removed rather than blanked, and the screen is finishing.
        TestSupport.waitUntil("logout towards Dart") { "logout" in calls(host) }
        assertFalse(server.isTokenValid(token))
        val kv = MMKV.defaultMMKV()
        assertNull(kv.decodeString(Constants.TOKEN_VALUE))
        assertNull(kv.decodeString(Constants.USER_MOBILE_TEXT))
        assertTrue(set.isFinishing)
    }

    @Test
    fun notificationSwitchShowsAndSavesTheServersSetting() {
        val server = TestSupport.backend()
        TestSupport.signIn()
        val screen = Robolectric.buildActivity(MessageNotificationSettingsActivity::class.java).setup().get()
        val sv = screen.getBinding()!!.sv
        // The screen loads the setting when created; once ll_loading is gone the switch shows it,
        // and the signed-in user starts with it on.
        TestSupport.waitUntil("the setting") { !busy(screen) }
        assertTrue(sv.isOpened)

        // One click turns the switch off and saves; after the save the server holds personalMsg 0
        // for TestSupport.PHONE.
        sv.performClick()
        TestSupport.waitUntil("the save") { !busy(screen) }
        assertFalse(sv.isOpened)
        assertEquals(0, server.user(TestSupport.PHONE).get("personalMsg").asInt)
    }
}
