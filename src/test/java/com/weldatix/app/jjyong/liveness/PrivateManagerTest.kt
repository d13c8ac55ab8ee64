/*
 * Tests the liveness SDK's private entry against the local liveness server. Each test issues a biz
 * token, may edit the server's reply, calls start, then opens each screen the SDK starts with
 * opened and waits for the listener's events. The listener adds every callback to events as a
 * string in arrival order. awaitResult checks the exact two-event sequence and a single pass
 * upload. token is shared with hostApp through its lambda, so start sets it before startDetect. A
 * run's packed files are read back with getLivenessFiles and checked for codes, type and image
 * sizes.
 */
package com.weldatix.app.jjyong.liveness

import android.app.Activity
import android.content.Intent
import com.evvemex.lv5.sdk.detect.action.ActionLivenessActivity
import com.evvemex.lv5.sdk.detect.actionflash.ActionFlashLivenessActivity
import com.evvemex.lv5.sdk.detect.color.FlashLivenessActivity
import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity
import com.evvemex.lv5.sdk.detect.guide.GrantActivity
import com.evvemex.lv5.sdk.loading.LoadingActivity
import com.megvii.lv5.AppUtils
import com.megvii.lv5.RecordFile
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateConfig
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateListener
import com.megvii.lv5.sdk.manager.MegLivePrivateManager
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.liveness.LivenessSupport.await
import com.weldatix.app.jjyong.liveness.LivenessSupport.cameraSees
import liveness.LivenessServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/** The SDK's private entry (MegLivePrivateManager), the screens of liveness types 1, 2 and 5, and the grant page. */
@RunWith(RobolectricTestRunner::class)
class PrivateManagerTest : BackendTest() {
    private lateinit var server: LivenessServer
    private lateinit var host: Activity
    private val manager = MegLivePrivateManager.getInstance()
    private val events = CopyOnWriteArrayList<String>()
    /**
     * Read by hostApp through its lambda when called, so the host side always sees the token last
     * passed to start.
     */
    private var token = ""

    private val listener = object : MegLiveDetectPrivateListener {
        override fun onPreDetectFinish(errorCode: Int, errorMessage: String?) { events += "pre $errorCode $errorMessage" }
        override fun onDetectFinish(code: Int, message: String?, bizToken: String?, delta: ByteArray?, images: HashMap<String, ByteArray>?) {
            events += "finish $code $message $bizToken"
        }
    }

    private val hostApp = LivenessSupport.hostApp { token }

    @Before
    fun setUp() {
        server = LivenessServer.start()
        LivenessSupport.prepareDevice()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * serverHost lets a test point the SDK at a host the local server does not answer.
     */
    private fun start(bizToken: String, loadingPage: Boolean = false, serverHost: String = LivenessServer.HOST) {
        token = bizToken
        manager.startDetect(host, MegLiveDetectPrivateConfig().apply {
            url = "https://$serverHost"
            biztoken = bizToken
            isEnterLoadingPage = loadingPage
        }, hostApp, listener)
    }

    /** The screen the SDK started, created and shown. */
    private fun <T : Activity> opened(screen: Class<T>): ActivityController<T> {
        var intent: Intent? = null
        // Polling takes each started intent off the queue, so the next opened call sees the screen
        // after it.
        await(screen.simpleName) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        assertEquals(screen.name, intent!!.component!!.className)
        // Building with the SDK's own intent gives the screen its extras; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup()
    }

    private fun awaitResult(of: String = token) {
        // Exactly two events must arrive: the pre step with 1000, then the finish carrying the
        // token; the server must hold exactly one upload, of upload_type 1.
        await("the result") { events.size == 2 }
        assertEquals(listOf("pre 1000 LIVENESS_FINISH", "finish 1000 LIVENESS_FINISH $of"), events)
        assertEquals(listOf("1"), server.uploads(of).map { it["upload_type"].asString })
    }

    @Test
    fun aPrivateDetectionRunsThroughTheLoadingPageAndLeavesItsFiles() {
        cameraSees(face = true)
        // Type 7 is distance flash, whose screen is DistanceFlashFaceLivenessDetectActivity.
        val bizToken = server.issueBizToken(7)
        server.reply(bizToken).addProperty("file_key", "key-1")
        server.reply(bizToken).getAsJsonObject("config").addProperty("videoSaveType", 3)
        start(bizToken, loadingPage = true)
        // the page made again (a configuration change) closes; the run goes on
        assertTrue(opened(LoadingActivity::class.java).recreate().get().isFinishing)
        opened(DistanceFlashFaceLivenessDetectActivity::class.java)
        awaitResult()

        val pack = File(RuntimeEnvironment.getApplication().filesDir, "livenessFile/liveness_file.face").path
        val result = manager.getLivenessFiles(pack, "key-1")
        assertEquals(1000, result.code)
        assertEquals("distance_flash", result.livenessType)
        assertTrue(result.files.size >= 3 && result.files.all { it.fileType == "image" && File(it.path).exists() })
        // the detector's far, near and best pictures come last, after the screen's stills: JPEGs of the turned frame
        assertTrue(result.files.takeLast(3).all { File(it.path).length() > 0 })
        // Every file before the last three must decode to 480 by 640, so distinct() leaves that
        // one entry; an undecodable file maps to null and fails.
        assertEquals(listOf("480x640"),
            result.files.dropLast(3).map { ImageIO.read(File(it.path))?.run { "${width}x$height" } }.distinct())
        // A pack path that does not exist gives 2100.
        assertEquals(2100, manager.getLivenessFiles("$pack.missing", "key-1").code)
        // a screen recording in a pack is told as one
        val video = File(File(pack).parent, "screen.mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val screenPack = AppUtils.packLivenessFile("distance_flash", listOf(RecordFile(video.path, "video", "", true)), video.parent, "screen.face", "key-1")
        assertTrue(manager.getLivenessFiles(screenPack.path, "key-1").files.single().screenRecord)
        // An empty key is refused with 2000 even for a pack that exists.
        assertEquals(2000, manager.getLivenessFiles(pack, "").code)
    }

    @Test
    fun aNullConfigOrARefusedTokenEndsBeforeAnyScreen() {
        // A null config is refused with 1001 before any request or screen.
        manager.startDetect(host, null, hostApp, listener)
        start("unknown")
        await("the refusal") { events.size == 2 }
        // This config sets no url, and the run ends with 1002 NETWORK_ERROR.
        manager.startDetect(host, MegLiveDetectPrivateConfig().apply { biztoken = "unknown" }, null, listener)
        await("no answer") { events.size == 3 }
        // each refusal frees the entry, so each following start is checked again
        assertEquals(listOf("pre 1001 ILLEGAL_PARAMETER:FaceLiveDetectPrivateConfig", "pre 4100 INVALID_BIZ_TOKEN",
            "pre 1002 NETWORK_ERROR"), events)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun anUploadThatGetsNoAnswerEndsInDataUploadFail() {
        cameraSees(face = true)
        // The screen still opens, but the run then ends with 2012 DATA_UPLOAD_FAIL, carried by the
        // second event.
        start(server.issueBizToken(7), serverHost = "upload.unknown.example")
        opened(DistanceFlashFaceLivenessDetectActivity::class.java)
        await("the result") { events.size == 2 }
        assertEquals("finish 2012 DATA_UPLOAD_FAIL $token", events[1])
    }

    @Test
    fun eachLivenessTypeOpensItsScreenThatRunsToAResult() {
        cameraSees(face = true)
        // Each pair maps a liveness type to the screen the SDK must open for it; events is cleared
        // each round because awaitResult expects exactly two.
        for ((type, screen) in listOf(1 to FlashLivenessActivity::class.java, 2 to ActionLivenessActivity::class.java,
                5 to ActionFlashLivenessActivity::class.java)) {
            events.clear()
            start(server.issueBizToken(type))
            opened(screen)
            awaitResult()
        }
    }

    @Test
    fun theGrantPageShowsWhenTheConfigAsksAndLeadsOnOnceAgreed() {
        cameraSees(face = true)
        val agreed = server.issueBizToken(2)
        // isCheck in the reply's config makes the SDK show GrantActivity before the detection
        // screen.
        server.reply(agreed).getAsJsonObject("config").addProperty("isCheck", true)
        start(agreed)
        val page = opened(GrantActivity::class.java).get()
        // The continue button stays disabled until the agreement is ticked.
        assertFalse(page.button.isEnabled)
        page.agreement.performClick()
        assertTrue(page.button.isEnabled)
        page.button.performClick()
        opened(ActionLivenessActivity::class.java)
        awaitResult()
        // the pass carries the agreement
        assertEquals("1", server.uploads(agreed)[0]["check_flag"].asString)

        events.clear()
        val closed = server.issueBizToken(7)
        server.reply(closed).getAsJsonObject("config").addProperty("isCheck", true)
        start(closed)
        opened(GrantActivity::class.java).get().onBackPressed()
        // Backing out of the grant page still reports 1000 for the pre step, then finishes with
        // 2001 USER_CANCEL.
        assertEquals(listOf("pre 1000 LIVENESS_FINISH", "finish 2001 USER_CANCEL $closed"), events)
    }
}
