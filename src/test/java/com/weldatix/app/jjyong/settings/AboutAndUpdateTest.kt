/*
 * Robolectric tests for the about screen and the app-update flow. The first test reads the version
 * and the agreement list from the about screen, opens an agreement, and checks the update dialog
 * against the server's latest-version config. The second test drives the update dialog through the
 * Flutter host's method channel and covers three cases: install permission refused, an APK whose
 * package and signer do not match the app, and a matching APK that is handed to the system
 * installer. Server state is changed between steps through the config and package-manager shadows.
 */
package com.weldatix.app.jjyong.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.TestSupport.CHANNEL
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.business.dialog.AppUpdateDialog
import com.weldatix.app.jjyong.business.set.AboutJJYongActivity
import com.weldatix.app.jjyong.settings.SettingsSupport.busy
import com.weldatix.app.jjyong.settings.SettingsSupport.flutter
import com.weldatix.app.jjyong.settings.SettingsSupport.tap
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AboutAndUpdateTest : BackendTest() {

    @Test
    fun aboutShowsVersionAndAgreementsAndChecksForUpdates() {
        val server = TestSupport.backend()
        val about = Robolectric.buildActivity(AboutJJYongActivity::class.java).setup().get()
        val b = about.getBinding()!!
        TestSupport.waitUntil("the agreements") { !busy(about) }
        assertEquals("当前版本：1.0.0", b.tvVersion.text.toString())
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 1080x1920 to create its item views.
        b.rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        b.rv.layout(0, 0, 1080, 1920)
        val titles = (0 until b.rv.childCount).map { b.rv.getChildAt(it).findViewById<TextView>(R.id.tv_title) }
        assertEquals(listOf("用户服务协议", "隐私政策", "第三方信息共享清单"), titles.map { it.text.toString() })
        tap(about, titles[1])
        val doc = shadowOf(about).nextStartedActivity
        assertEquals(UniversalLinksActivity::class.java.name, doc.component!!.className)
        assertEquals("https://files.backend.example/docs/JJY-YSZC.html", doc.getStringExtra("url"))
        // The agreement number travels with the address, so the viewer gets both extras.
        assertEquals("JJY-YSZC", doc.getStringExtra("agreementNumber"))

        tap(about, b.llCheckVersions)
        // Waiting on the dialog's type skips any other dialog that may be the latest while the
        // check runs.
        TestSupport.waitUntil("the update dialog") { ShadowDialog.getLatestDialog() is AppUpdateDialog }
        val dialog = ShadowDialog.getLatestDialog() as AppUpdateDialog
        assertEquals("1.2.0", dialog.dialogBinding.tvVersion.text.toString())
        dialog.dialogBinding.tvNo.performClick()
        assertFalse(dialog.isShowing)

        // With the server's latest version set to 1.0.0, which equals the current version, the
        // check shows a message instead of the dialog.
        server.config().getAsJsonObject("version").addProperty("latest", "1.0.0")
        tap(about, b.llCheckVersions)
        TestSupport.waitUntil("the latest-version message") { TestSupport.toast() == "当前已是最新版本" }
    }

    @Test
    fun updateDownloadsWithProgressAndInstallsOnlyAnApkSignedLikeTheApp() {
        val server = TestSupport.backend()
        val host = flutter()
        val pm = shadowOf(host.packageManager)
        val dart = host.flutterEngine!!.dartExecutor
        // Each call sends the method-channel message the Dart side would send and returns the
        // update dialog it opens.
        fun alert(): AppUpdateDialog {
            dart.send(CHANNEL, "openPage_versionAlert", "1.2.0")
            return ShadowDialog.getLatestDialog() as AppUpdateDialog
        }

        // Refused on the settings page: no download.
        pm.setCanRequestPackageInstalls(false)
        var dialog = alert()
        dialog.dialogBinding.tvYes.performClick()
        val settings = shadowOf(host).nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        // Drains the other started activity from the queue, so the later peek sees only what the
        // update flow starts.
        shadowOf(host).nextStartedActivity
        // Hands back a cancelled result, as if the user left settings without granting the
        // permission.
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        TestSupport.waitUntil("the refusal") { !dialog.isShowing }
        assertEquals("更新失败", TestSupport.toast())
        // No request for any APK was made, so the refusal stops the flow before downloading.
        assertFalse(server.requests().any { it.endsWith(".apk") })

        // Allowed: the channel's APK downloads with progress; the seed's archive is not this app: dropped.
        pm.setCanRequestPackageInstalls(true)
        dialog = alert()
        val d = dialog.dialogBinding
        d.tvYes.performClick()
        assertEquals("应用更新中，请稍等...", d.tvDescription.text.toString())
        assertEquals(View.VISIBLE, d.llSituation2.visibility)
        TestSupport.waitUntil("the failed update") { !dialog.isShowing }
        assertEquals("更新失败", TestSupport.toast())
        // Request log entries take the form method, host, path; the download goes to the channel's
        // own APK address.
        assertTrue(server.requests().contains("GET download.app-vendor.example /jjyXm.apk"))
        // The progress still reached 100% even though the file is then rejected, because the check
        // runs after the download.
        assertEquals("100%", d.tvProgress.text.toString())
        val apk = File(host.externalCacheDir, "download/jjyApp.apk")
        // The rejected archive is removed from the cache, and no installer is started.
        assertFalse(apk.exists())
        assertNull(shadowOf(host).peekNextStartedActivity())

        // This package with the installed signer goes to the installer.
        val signer = Signature("0123456789abcdef")
        // The same signature is placed on the installed package and on the downloaded archive's
        // info, so both the package name and the signer match.
        pm.getInternalMutablePackageInfo(host.packageName).signatures = arrayOf(signer)
        pm.setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = host.packageName; signatures = arrayOf(signer) })
        dialog = alert()
        dialog.dialogBinding.tvYes.performClick()
        TestSupport.waitUntil("the installer") { shadowOf(host).peekNextStartedActivity() != null }
        val install = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a content URI from the app's file provider, not a file path.
        assertEquals(host.packageName + ".fileprovider", install.data!!.authority)
        TestSupport.waitUntil("the dialog to close") { !dialog.isShowing }
    }
}
