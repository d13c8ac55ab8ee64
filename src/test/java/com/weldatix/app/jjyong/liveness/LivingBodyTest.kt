/*
 * Tests the Flutter openPage_livingBody call end to end. Dart sends a biz token, the app runs the
 * liveness SDK against a local LivenessServer, and the reply is the token or "error". setUp()
 * starts the server and prepares the device before building the Flutter host, and each test issues
 * its own tokens. The second test runs four failures in a row on one host. Between steps it clears
 * started activities and grants the microphone again, so each step starts clean.
 */
package com.weldatix.app.jjyong.liveness

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.megvii.lv5.FaceDetecterImpl
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.liveness.LivenessSupport.await
import com.weldatix.app.jjyong.liveness.LivenessSupport.cameraSees
import com.weldatix.app.jjyong.liveness.LivenessSupport.detectionScreen
import io.flutter.plugin.common.Reply
import liveness.LivenessServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Job 15: openPage_livingBody runs the liveness SDK and replies its token, or "error". */
@RunWith(RobolectricTestRunner::class)
class LivingBodyTest : BackendTest() {
    private lateinit var server: LivenessServer
    private lateinit var home: InteractWithFlutterActivity

    @Before
    fun setUp() {
        server = LivenessServer.start()
        LivenessSupport.prepareDevice()
        home = Robolectric.buildActivity(InteractWithFlutterActivity::class.java).setup().get()
    }

    /**
     * Returns as soon as the message is sent; the reply is filled in later.
     */
    private fun livingBody(bizToken: String): Reply =
        home.flutterEngine!!.dartExecutor.send(TestSupport.CHANNEL, "openPage_livingBody", bizToken)

    private fun awaitReply(reply: Reply): Any? {
        // Runs the looper until the reply is no longer pending.
        await("the reply") { reply.status != Reply.Status.PENDING }
        return reply.result
    }

    /** What the app's listener logged under its callback's name. */
    private fun logged(callback: String) = ShadowLog.getLogsForTag(callback).map { it.msg }

    /**
     * Lists the detector threads alive now, so a test can compare them with the set it started
     * with.
     */
    private fun detectThreads() = Thread.getAllStackTraces().keys.filterIsInstance<FaceDetecterImpl.DetectThread>().toSet()

    @Test
    fun aFaceRepliesTheTokenTheServerPassed() {
        // Threads already running before this test are left out of the final check.
        val running = detectThreads()
        cameraSees(face = true)
        val token = server.issueBizToken(7)
        val reply = livingBody(token)
        val screen = detectionScreen().get()
        assertEquals(token, awaitReply(reply))
        // The SDK reports through the callback named by the tag as "code---detail".
        assertEquals(listOf("1000---LIVENESS_FINISH"), logged("onDetectFinish"))
        assertEquals(16, screen.currentStep)
        val uploads = server.uploads(token)
        assertEquals(1, uploads.size)
        // A pass sends one upload of type "1".
        assertEquals("1", uploads[0]["upload_type"].asString)
        // No detector thread started by this run is still alive.
        await("the detection thread to stop") { (detectThreads() - running).isEmpty() }
    }

    @Test
    fun noMicrophoneNoFaceAnUnknownTokenOrNoTokenReplyError() {
        // the user refuses the microphone on the system's permission screen: no detection starts
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val refused = livingBody(server.issueBizToken(7))
        // The permission request shows up as an activity started for a result.
        val asked = shadowOf(home).nextStartedActivityForResult.intent
        val names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), names.toList())
        // Feeds back a denial, as if the user refused on the permission screen.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("error", refused.result)
        assertEquals(emptyList<String>(), logged("onPreDetectFinish"))
        // Clears the permission request so that detectionScreen() picks up only the SDK's screen.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

        // the camera sees no face: the detector times out, the failure is uploaded
        cameraSees(face = false)
        val token = server.issueBizToken(7)
        val reply = livingBody(token)
        val screen = detectionScreen().get()
        assertEquals("error", awaitReply(reply))
        assertEquals(listOf("2003---LIVENESS_TIME_OUT"), logged("onDetectFinish"))
        // The failure is uploaded as a single packet of type "2".
        await("the failure packet") { server.uploads(token).map { it["upload_type"].asString } == listOf("2") }
        await("the screen to close") { screen.isFinishing }

        // a token the server never issued: refused before any screen opens
        val unknown = livingBody("lv5-not-issued")
        assertEquals("error", awaitReply(unknown))
        assertEquals("4100---INVALID_BIZ_TOKEN", logged("onPreDetectFinish").last())
        assertNull(shadowOf(app).nextStartedActivity)

        // Dart sent no token: the SDK's own check refuses it at once
        val empty = livingBody("")
        // One idle is enough, because this refusal needs no request.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("error", empty.result)
        assertEquals("1001---ILLEGAL_PARAMETER:FaceLiveDetectConfig:bizToken", logged("onPreDetectFinish").last())
    }
}
