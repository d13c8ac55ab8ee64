/*
 * Plays the Dart side of InteractWithFlutterActivity's method channel. Each test launches the app
 * through Start and sends a method with arguments through the engine's DartExecutor. It then
 * checks the Reply together with what the call left behind: started intents, dialogs, MMKV values,
 * permission requests, and requests seen by the backend server. Robolectric does not start the
 * screens a call opens, so the test builds each one from the captured intent. Replies that wait on
 * the user or on the network stay pending until the test clicks or polls with waitUntil.
 */
package com.weldatix.app.jjyong.channel

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.Start
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.allowNextClick
import com.weldatix.app.jjyong.business.dialog.AppUpdateDialog
import com.weldatix.app.jjyong.business.home.StrategyActivity
import com.weldatix.app.jjyong.business.login.LoginActivity
import com.weldatix.app.jjyong.business.message.MessageCenterActivity
import com.weldatix.app.jjyong.business.protocols.ListOfAgreementsActivity
import com.weldatix.app.jjyong.business.protocols.MandatoryReadingActivity
import com.weldatix.app.jjyong.business.set.BankCardsActivity
import com.weldatix.app.jjyong.business.set.CustomerServiceCenterActivity
import com.weldatix.app.jjyong.business.set.PersonalInformationActivity
import com.weldatix.app.jjyong.business.set.ProofOfSettlementActivity
import com.weldatix.app.jjyong.business.set.SetActivity
import com.weldatix.app.jjyong.lists.LoadedWebView
import com.weldatix.app.jjyong.utils.Constants
import io.flutter.plugin.common.Reply
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The channel jjyProject.android_native, played from the Dart side on the app launched through its launcher. */
@RunWith(RobolectricTestRunner::class)
class InteractWithFlutterActivityTest : BackendTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each access looks up the default instance again instead of capturing
     * one when the test object is built.
     */
    private val kv get() = MMKV.defaultMMKV()

    /**
     * The cast fails the test if the launcher starts any activity other than the Flutter host.
     */
    private fun launch(json: String? = null) = Start.launchApp(json).get() as InteractWithFlutterActivity

    /**
     * The returned Reply fills in when the native handler answers, so tests read result, status or
     * isDone from it later.
     */
    private fun InteractWithFlutterActivity.call(method: String, arguments: Any? = null): Reply =
        flutterEngine!!.dartExecutor.send(TestSupport.CHANNEL, method, arguments)

    /**
     * Takes and removes the next started intent. The !! fails the test if nothing was started.
     */
    private fun InteractWithFlutterActivity.opened() = shadowOf(this).nextStartedActivity!!

    /**
     * Advances the paused main looper's clock, which runs any timers due within the given seconds.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun getAndroidJsonRepliesTheLaunchExtraAndOtherMethodsAreNotImplemented() {
        // The launch extra must come back unchanged, and a method name the handler does not know
        // answers NOT_IMPLEMENTED.
        val ifa = launch("""{"user":"13800138000","env":"prod"}""")
        assertEquals("""{"user":"13800138000","env":"prod"}""", ifa.call("getAndroidJson").result)
        assertEquals(Reply.Status.NOT_IMPLEMENTED, ifa.call("openPage_nothing").status)
    }

    @Test
    fun oneClickSetUpRunsOnceAndKeepsItsState() {
        // With the permission granted, the first call runs without a ready SIM.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val ifa = launch()
        assertEquals("finish", ifa.call("initialize_oneClickLogin").result)
        assertEquals(3, kv.decodeInt("PullUpOneClickLoginPage", 0)) // no SIM: one-click not available
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Now a ready SIM and a number exist, but the next call still leaves 3 because the stored
        // key is already set.
        phone.setSimState(TelephonyManager.SIM_STATE_READY)
        phone.setLine1Number(TestSupport.PHONE)
        assertEquals("finish", ifa.call("initialize_oneClickLogin").result)
        assertEquals(3, kv.decodeInt("PullUpOneClickLoginPage", 0)) // set up already: skipped
        // Only removing the key lets set-up run again, and with the SIM now ready it records 4.
        kv.removeValueForKey("PullUpOneClickLoginPage")
        assertEquals("finish", ifa.call("initialize_oneClickLogin").result)
        assertEquals(4, kv.decodeInt("PullUpOneClickLoginPage", 0))
    }

    @Test
    fun openPageLoginCachesTheAgreementsAndOpensTheLoginScreen() {
        val backend = TestSupport.backend()
        // Stores 4 before launch; opening the login page must reset it to 0.
        kv.encode("PullUpOneClickLoginPage", 4)
        val ifa = launch()
        ifa.call("openPage_login")
        // The login screen starts only after the network work finishes, so the test polls for a
        // started activity.
        TestSupport.waitUntil("the login screen") { shadowOf(ifa).peekNextStartedActivity() != null }
        val intent = ifa.opened()
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertEquals(0, kv.decodeInt("PullUpOneClickLoginPage", 0))
        // The expected names come from the server's own config: the agreements whose showPages
        // include login, in config order. The cache must hold exactly these.
        val expected = backend.config().getAsJsonArray("agreements").map { it.asJsonObject }
            .filter { a -> a.getAsJsonArray("showPages").any { it.asString == "login" } }.map { it["agreementName"].asString }
        val cached = JsonParser.parseString(kv.decodeString("LandingPageAgreement")).asJsonArray
        assertEquals(expected, cached.map { it.asJsonObject["agreementName"].asString })
        // The login screen is built from the started intent, to check that the agreements reach
        // its protocol row.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().getBinding()!!
        assertEquals(View.VISIBLE, login.llProtocol.visibility)
        assertTrue(login.tvProtocol.text.contains(expected[0]))
    }

    @Test
    fun eachOpenPageCallOpensItsScreen() {
        val ifa = launch()
        // Each method maps to the screen it must start, and two methods share the service-center
        // screen. opened() consumes each intent before the next call is made.
        mapOf(
            "openPage_personInformation" to PersonalInformationActivity::class.java,
            "openPage_bankCard" to BankCardsActivity::class.java,
            "openPage_settlement" to ProofOfSettlementActivity::class.java,
            "openPage_set" to SetActivity::class.java,
            "openPage_serviceCenter" to CustomerServiceCenterActivity::class.java,
            "openPage_question" to CustomerServiceCenterActivity::class.java,
            "openPage_messageCenter" to MessageCenterActivity::class.java,
            "openPage_loanStrategy" to StrategyActivity::class.java,
        ).forEach { (method, screen) ->
            ifa.call(method)
            val intent = ifa.opened()
            assertEquals(method, screen.name, intent.component!!.className)
            // A null here would mean the intent could not start the screen outside the test.
            assertNotNull(method, app.packageManager.resolveActivity(intent, 0)) // in the manifest
        }
        // The map's keys become string extras of the same names.
        ifa.call("openPage_protocolList", mapOf("productTitle" to "借款协议", "productNo" to "P1001", "scene" to "loan", "businessNo" to "B7"))
        val intent = ifa.opened()
        assertEquals(ListOfAgreementsActivity::class.java.name, intent.component!!.className)
        // The thirdBusinessNo key was never sent, yet its extra arrives as the text "null" rather
        // than being missing.
        assertEquals(listOf("借款协议", "P1001", "loan", "B7", "null"),
            listOf("productTitle", "productNo", "scene", "businessNo", "thirdBusinessNo").map { intent.getStringExtra(it) })
    }

    @Test
    fun versionAlertNotNowRepliesCancel() {
        val ifa = launch()
        // The argument fills the dialog's version text, and the reply stays pending while the
        // dialog is open.
        val reply = ifa.call("openPage_versionAlert", "V1.2.0")
        val dialog = ShadowDialog.getLatestDialog() as AppUpdateDialog
        assertEquals("V1.2.0", dialog.dialogBinding.tvVersion.text.toString())
        assertFalse(reply.isDone)
        // Only the user's choice answers the call: not-now replies cancel and dismisses the
        // dialog.
        dialog.dialogBinding.tvNo.performClick()
        assertEquals("cancel", reply.result)
        assertFalse(dialog.isShowing)
    }

    @Test
    @Config(shadows = [LoadedWebView::class])
    fun compulsoryReadingRepliesReadOverAfterTheLastDocument() {
        val ifa = launch()
        // Two documents, each with a one-second reading time, are shown one after the other on the
        // reading screen.
        val docs = """[{"viewLink":"https://files.backend.example/docs/JJY-YHFWXY.html","readSecond":1},""" +
            """{"viewLink":"https://files.backend.example/docs/JJY-YSZC.html","readSecond":1}]"""
        val reply = ifa.call("openPage_compulsoryReading", docs)
        // The reading screen is built from the intent the call started. The original Reply stays
        // pending until the last document is accepted.
        val reading = Robolectric.buildActivity(MandatoryReadingActivity::class.java, ifa.opened()).setup().get()
        val next = reading.getBinding()!!.tvNext
        val web = TestSupport.webView(reading.getBinding()!!.container)!!
        // The page is reported as loaded before the looper is advanced past the one-second reading
        // time; after that, the button offers the next document.
        loaded(web)
        idle(3)
        assertEquals("下一份", next.text.toString())
        next.performClick()
        // Next loads the second link into the same WebView, so the same view must be reported
        // loaded again.
        assertEquals("https://files.backend.example/docs/JJY-YSZC.html", shadowOf(web).lastLoadedUrl)
        loaded(web)
        idle(3)
        assertEquals("我已全部阅读并同意签署", next.text.toString())
        // Reaching the last document changes the button text but does not answer the call yet.
        assertFalse(reply.isDone)
        // Resets the double-click guard, so this second click on the same button is not swallowed.
        reading.allowNextClick()
        next.performClick()
        // Accepting the last document replies readOver and finishes the reading screen.
        assertEquals("readOver", reply.result)
        assertTrue(reading.isFinishing)
    }

    /** The page in the web view has loaded (Robolectric's web view loads nothing; LoadedWebView reports 100). */
    private fun loaded(web: WebView) = shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)

    @Test
    fun getLocationRepliesTheFixWithBothPermissionsAndErrorWithOneRefused() {
        val backend = TestSupport.backend()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A GPS fix at fixed coordinates is simulated. Only the fine permission is granted, so the
        // first call still has to ask for the coarse one.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.5728; longitude = 104.0668; time = System.currentTimeMillis()
        })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val ifa = launch()
        val refused = ifa.call("openPage_getLocation", "home")
        // Robolectric records the request instead of prompting, and the test answers it directly
        // through onRequestPermissionsResult.
        val asked = shadowOf(ifa).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())
        ifa.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Refusing the missing permission answers error.
        assertEquals("error", refused.result)

        // With both permissions granted, the next call asks nothing and waits for the simulated
        // fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = ifa.call("openPage_getLocation", "home")
        TestSupport.waitUntil("the fix") { fix.isDone }
        // The reply is a JSON string, and its coordinates, read back as strings, must match the
        // simulated fix.
        val json = JSONObject(fix.result as String)
        assertEquals("30.5728" to "104.0668", json.getString("latitude") to json.getString("longitude"))
        // Each tracked event reaches the server as a request, and its name is read from the
        // request body.
        val events = { backend.trackedEvents().map { it["body"].asJsonObject["event"].asString } }
        // The success event arrives asynchronously, so the test waits for it before comparing the
        // full set.
        TestSupport.waitUntil("the tracking") { "base_info_gpshqcg" in events() }
        // Sorting makes the check independent of arrival order. Both calls together must produce
        // exactly these four events.
        assertEquals(listOf("base_info_gpsbyxsq", "base_info_gpshqcg", "base_info_gpssqtcuv", "base_info_gpsyxsq"), events().sorted())
    }

    @Test
    fun anExpiredSessionLogsOutTowardsDartAndClearsTheUser() {
        TestSupport.backend()
        TestSupport.signIn()
        // Overwriting the token after sign-in leaves a session that the server does not recognise.
        kv.encode(Constants.TOKEN_VALUE, "expired-token")
        val ifa = launch()
        ifa.call("openPage_bankCard")
        // Building the bank-card screen makes it request data with the bad token.
        val cards = Robolectric.buildActivity(BankCardsActivity::class.java, ifa.opened()).setup().get()
        val dart = ifa.flutterEngine!!.dartExecutor
        // dart.invocations lists the calls native code made towards Dart; the logout arrives only
        // after the failed reply.
        TestSupport.waitUntil("logout towards Dart") { dart.invocations.isNotEmpty() }
        assertEquals(listOf("${TestSupport.CHANNEL}: logout(null)"), dart.invocations.map { it.toString() })
        // Expiry clears the stored token and phone, finishes the screen that hit it, and shows the
        // expiry toast.
        assertNull(kv.decodeString(Constants.TOKEN_VALUE))
        assertNull(kv.decodeString(Constants.USER_MOBILE_TEXT))
        assertTrue(cards.isFinishing)
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast)
        assertEquals("登录信息过期，请重新登录", toast.text.toString())
    }
}
