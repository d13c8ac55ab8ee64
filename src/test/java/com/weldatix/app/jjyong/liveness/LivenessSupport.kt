/*
 * Shared set-up for the liveness SDK tests. prepareDevice() grants the camera and microphone,
 * gives the package a signature and sets a camera frame rate as a system property. cameraSees()
 * writes a frames file and points another property at it, so a test can switch what the camera
 * sees. await() and runFor() advance the main looper in 20 ms steps against real time, leaving the
 * detector's own threads time to work. hostApp() relays the SDK's config request,
 * detectionScreen() builds the screen the SDK started, and RecordingListener collects callbacks.
 */
package com.weldatix.app.jjyong.liveness

import android.Manifest
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity
import com.megvii.lv5.sdk.bean.MegliveLocalFileInfo
import com.megvii.lv5.sdk.listener.GetConfigCallback
import com.megvii.lv5.sdk.manager.MegLiveDetectListener
import liveness.LivenessFrames
import liveness.LivenessServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The device and camera set-up of the liveness tests, and the SDK's screen as the system would open it. */
object LivenessSupport {
    /** Camera and microphone granted, and the app signed (the SDK's request carries its certificate's hash). */
    fun prepareDevice() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Robolectric's mutable package info lets the test give the installed package a signature.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("308201"))
        System.setProperty("lv5.camera.fps", "30")
    }

    /** The camera sees a face, or nothing. */
    fun cameraSees(face: Boolean) {
        // A new temporary file on each call, removed when the JVM exits.
        val file = File.createTempFile("lv5-frames", ".nv21").apply { deleteOnExit() }
        // The frames either show a face or show none, depending on face.
        LivenessFrames.write(file.path, face, 8)
        System.setProperty("lv5.camera.frames", file.path)
    }

    /** Runs the main looper, its clock included (the screen starts detecting 300 ms after its surface). */
    fun await(what: String, condition: () -> Boolean) {
        // Gives up after 60 s of real time.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 20 ms and runs the tasks then due, then sleeps 20
            // ms of real time. Looper time and real time therefore advance at about the same rate.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        // One last check after the deadline, so the failure message names what was awaited.
        assertTrue("timed out waiting for $what", condition())
    }

    /** Lets the screen and the detector run on for a while. */
    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // The end is measured in real time, and the looper keeps running through await's loop
        // meanwhile.
        await("$millis ms") { System.currentTimeMillis() >= end }
    }

    /** The host app's part of the private entry: carries the SDK's config request to its server, hands the answer back. */
    fun hostApp(bizToken: () -> String) = GetConfigCallback { data, done ->
        val form = FormBody.Builder().add("biz_token", bizToken()).add("data", data).build()
        // Posts biz_token and the SDK's data as a form to the local server's config path, and
        // blocks the calling thread until the answer arrives.
        val request = Request.Builder().url("https://${LivenessServer.HOST}${LivenessServer.CONFIG_PATH}").post(form).build()
        // use closes the response once the body string has been handed to the SDK's callback.
        OkHttpClient().newCall(request).execute().use { done.onFinish(it.body!!.string()) }
    }

    /** The detection screen the SDK started, created and shown. */
    fun detectionScreen(): ActivityController<DistanceFlashFaceLivenessDetectActivity> {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = null
        // Polls until the app records a started activity, and keeps its intent.
        await("the detection screen") { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(DistanceFlashFaceLivenessDetectActivity::class.java.name, intent!!.component!!.className)
        // setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(DistanceFlashFaceLivenessDetectActivity::class.java, intent).setup()
    }
}

/** The app's side of the SDK: what its listener heard. */
class RecordingListener : MegLiveDetectListener {
    /**
     * A thread-safe list, because callbacks can arrive on other threads while the test reads it.
     */
    val events = CopyOnWriteArrayList<String>()
    /**
     * Each event is one string of kind, code, detail and token, which the tests compare exactly.
     */
    override fun onDetectFinish(errCode: Int, errorDetail: String?, token: String?) { events += "finish $errCode $errorDetail $token" }
    override fun onPreDetectFinish(errorCode: Int, errorDetail: String?) { events += "pre $errorCode $errorDetail" }
    override fun onLivenessFileCallback(filepath: String?) {}
    override fun onLivenessLocalFileCallBack(fileInfo: MegliveLocalFileInfo?) {}
}
