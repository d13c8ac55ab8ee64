/*
 * Calls the SDK entry directly from a plain activity against a local LivenessServer, with
 * RecordingListener collecting callbacks as strings. A start first reports pre-detect: 1000 when
 * the screen may open, 1001 or 1002 when it is refused. The detection screen then reports finish
 * with a code and the token. The tests cover argument checks, one run at a time, the close
 * dialog's cancel and go-on buttons, screen recording waiting for capture permission, a refused
 * upload, and leaving the screen. Events arrive in order, so assertions index them by position.
 */
package com.weldatix.app.jjyong.liveness

import android.app.Activity
import android.view.View
import com.evvemex.lv5.sdk.R
import com.megvii.lv5.sdk.manager.MegLiveDetectConfig
import com.megvii.lv5.sdk.manager.MegLiveManager
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.liveness.LivenessSupport.await
import com.weldatix.app.jjyong.liveness.LivenessSupport.cameraSees
import com.weldatix.app.jjyong.liveness.LivenessSupport.detectionScreen
import com.weldatix.app.jjyong.liveness.LivenessSupport.runFor
import liveness.LivenessServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The SDK's entry as the app calls it (MegLiveManager.startDetect), and the detection screen's close. */
@RunWith(RobolectricTestRunner::class)
class MegLiveManagerTest : BackendTest() {
    private lateinit var server: LivenessServer
    private lateinit var caller: Activity
    /**
     * A new listener for each test, since JUnit creates a test instance per method.
     */
    private val listener = RecordingListener()

    @Before
    fun setUp() {
        server = LivenessServer.start()
        LivenessSupport.prepareDevice()
        caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The config the app builds. */
    private fun config(bizToken: String) = MegLiveDetectConfig().apply {
        // Each config carries a token, a fixed host that one test replaces, and no logo.
        this.bizToken = bizToken
        host = "https://api.megvii.com"
        isShowLogo = false
    }

    private fun start(bizToken: String) = MegLiveManager.getInstance().startDetect(caller, config(bizToken), listener)

    @Test
    fun startFailuresReachThePreDetectCallback() {
        val manager = MegLiveManager.getInstance()
        // Null context, then null config, then an empty token, each refused with its own detail.
        manager.startDetect(null, config("token"), listener)
        manager.startDetect(caller, null, listener)
        manager.startDetect(caller, config(""), listener)
        // each refusal frees the entry, so each following start is checked again
        assertEquals(listOf(
            "pre 1001 ILLEGAL_PARAMETER:Context",
            "pre 1001 ILLEGAL_PARAMETER:FaceLiveDetectConfig",
            "pre 1001 ILLEGAL_PARAMETER:FaceLiveDetectConfig:bizToken"), listener.events)
        // no host answers (the phone is offline)
        manager.startDetect(caller, config(server.issueBizToken(7)).apply { host = "https://liveness.invalid" }, listener)
        // The unreachable host makes a fourth event, after the three argument refusals.
        await("the network failure") { listener.events.size == 4 }
        assertEquals("pre 1002 NETWORK_ERROR", listener.events[3])
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun aSecondStartIsIgnoredAndClosingTheScreenCancels() {
        cameraSees(face = false)
        val token = server.issueBizToken(7)
        val other = server.issueBizToken(7)
        start(token)
        // The second start comes while the first run is active and is ignored: one pre event, and
        // the screen holds the first token.
        start(other)
        val screen = detectionScreen().get()
        assertEquals(token, screen.bizToken)
        assertEquals(listOf("pre 1000 LIVENESS_FINISH"), listener.events)

        // Close opens a confirm dialog, and its right button cancels the run.
        screen.closeLayout.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_face_dialog_right).performClick()
        await("the cancel") { listener.events.size == 2 }
        assertEquals("finish 2001 USER_CANCEL $token", listener.events[1])
        assertTrue(screen.isFinishing)
        await("the failure packet") { server.uploads(token).map { it["upload_type"].asString } == listOf("2") }
        // The ignored start uploaded nothing.
        assertEquals(0, server.uploads(other).size)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // the run is over: the entry takes a new start
        start(other)
        // The new run is reported as the third event, and its cancel as the fourth.
        await("the new start") { listener.events.size == 3 }
        assertEquals("pre 1000 LIVENESS_FINISH", listener.events[2])
        detectionScreen().get().closeLayout.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_face_dialog_right).performClick()
        await("the second cancel") { listener.events.size == 4 }
        assertEquals("finish 2001 USER_CANCEL $other", listener.events[3])
    }

    @Test
    fun goingOnAfterTheCloseDialogRestartsTheDetection() {
        cameraSees(face = false)
        val token = server.issueBizToken(7)
        start(token)
        val screen = detectionScreen().get()
        // Waits for the detector to advance past step 0.
        await("detection on the frames") { screen.currentStep > 0 }
        screen.closeLayout.performClick()
        // the detection stands still while the dialog shows: the blank frames time nothing out
        runFor(3_000)
        assertEquals(listOf("pre 1000 LIVENESS_FINISH"), listener.events)

        // The camera is switched to a face before the left button resumes detection, so the run
        // ends in a pass.
        cameraSees(face = true)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_face_dialog_left).performClick()
        await("the result") { listener.events.size == 2 }
        assertEquals("finish 1000 LIVENESS_FINISH $token", listener.events[1])
        // Only the pass packet was uploaded; the blank frames before the dialog added none.
        assertEquals(listOf("1"), server.uploads(token).map { it["upload_type"].asString })
    }

    @Test
    fun withScreenRecordingTheDetectionWaitsForTheCaptureGrant() {
        cameraSees(face = true)
        val token = server.issueBizToken(7)
        // The server's reply for this token turns screen recording on.
        server.reply(token).getAsJsonObject("config").addProperty("screenRecordMode", 2)
        start(token)
        val screen = detectionScreen().get()
        // The screen asks for the capture grant through an activity started for a result.
        assertEquals(10086, shadowOf(screen).nextStartedActivityForResult.requestCode)
        runFor(1_000)
        // With no grant given, detection stays at step 0.
        assertEquals(0, screen.currentStep)
        screen.closeLayout.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_face_dialog_right).performClick()
        await("the cancel") { listener.events.size == 2 }
        assertEquals("finish 2001 USER_CANCEL $token", listener.events[1])
    }

    @Test
    fun aRefusedUploadEndsInDataUploadFail() {
        cameraSees(face = true)
        val token = server.issueBizToken(7)
        start(token)
        detectionScreen()
        server.reset() // the server no longer knows the token when the pass packet arrives
        await("the result") { listener.events.size == 2 }
        assertEquals("finish 2012 DATA_UPLOAD_FAIL $token", listener.events[1])
        // Nothing was stored, because the server had forgotten the token.
        assertEquals(0, server.uploads(token).size)
    }

    @Test
    fun leavingTheScreenEndsInGoToBackground() {
        cameraSees(face = false)
        val token = server.issueBizToken(7)
        start(token)
        val screen = detectionScreen()
        await("detection on the frames") { screen.get().currentStep > 0 }
        // Pausing the screen is treated as the app going to the background and ends the run.
        screen.pause()
        await("the result") { listener.events.size == 2 }
        assertEquals("finish 2002 GO_TO_BACKGROUND $token", listener.events[1])
    }
}
