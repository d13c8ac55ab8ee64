/*
 * Runs one private-entry liveness detection under Robolectric, doing only what the host app and
 * the system would do. It starts the local liveness server, prepares the device and camera, gets a
 * biz token and calls startDetect. It then opens every screen the SDK starts until the listener
 * reports an end. The listener's done flag is the only state the SDK callbacks share with the
 * await loop. Afterwards it reads back the picture pack under the key set on the server reply and
 * prints it; nothing is asserted.
 */
package com.weldatix.app.jjyong.liveness

import android.app.Activity
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateConfig
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateListener
import com.megvii.lv5.sdk.manager.MegLivePrivateManager
import liveness.LivenessServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Example of the liveness SDK's private entry, doing the host app's part and no more. Run alone:
 *
 *     mvn -q test -Dtest=PrivateEntryExample -Dexample.type=2
 *
 * example.type: the liveness type of the biz token the liveness server's replacement issues (1 or 3 flash, 2 action,
 * 5 action flash, 7 distance flash); example.token: a biz token to use in its place (e.g. one the server never
 * issued); example.loading=true: the SDK's loading page first; lv5.camera.frames: the camera's frames (a file as
 * LivenessFrames writes them; a face by default, grey frames when empty). It prints each listener call, then getLivenessFiles for the
 * result, getVersion and getBuildInfo.
 */
@RunWith(RobolectricTestRunner::class)
class PrivateEntryExample {
    @Test
    fun run() {
        val type = System.getProperty("example.type")
        val given = System.getProperty("example.token")
        // With neither property set there is no token to use, so the test returns and passes.
        if (type == null && given == null) {
            println("PrivateEntryExample: no liveness type given (-Dexample.type=2): nothing to do.")
            return
        }
        val server = LivenessServer.start()
        LivenessSupport.prepareDevice()
        if (System.getProperty("lv5.camera.frames") == null) LivenessSupport.cameraSees(face = true)
        // A given token is used as is, so the reply edits below touch only tokens this run issues;
        // type!! cannot throw because the case where both are null has already returned.
        val token = given ?: server.issueBizToken(type!!.toInt()).also {
            // the host's server keeps the detection's pictures, under a key of its own
            server.reply(it).addProperty("file_key", "example")
            server.reply(it).getAsJsonObject("config").addProperty("videoSaveType", 3)
        }

        var done = false
        val listener = object : MegLiveDetectPrivateListener {
            override fun onPreDetectFinish(errorCode: Int, errorMessage: String?) {
                println("onPreDetectFinish: $errorCode $errorMessage")
                // Any pre-detect code other than 1000 ends the run here, since a refused start
                // reports only this callback.
                done = errorCode != 1000
            }

            override fun onDetectFinish(code: Int, message: String?, bizToken: String?, delta: ByteArray?, images: HashMap<String, ByteArray>?) {
                println("onDetectFinish: $code $message $bizToken (delta ${delta?.size} bytes, images ${images?.keys})")
                done = true
            }
        }
        val app = RuntimeEnvironment.getApplication()
        val manager = MegLivePrivateManager.getInstance()
        manager.startDetect(Robolectric.buildActivity(Activity::class.java).setup().get(), MegLiveDetectPrivateConfig().apply {
            url = "https://${LivenessServer.HOST}"
            biztoken = token
            isEnterLoadingPage = System.getProperty("example.loading").toBoolean()
        }, LivenessSupport.hostApp { token }, listener)
        // the system's part: each screen the SDK starts is opened, until the listener has its result
        LivenessSupport.await("the result") {
            // The sequence ends when nextStartedActivity gives null; each intent is built into its
            // activity so the SDK's screens actually run, and this repeats on every poll until
            // done is set.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach {
                println("screen: ${it.component!!.className}")
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup()
            }
            done
        }

        // The key must match the file_key put on the reply above.
        val files = manager.getLivenessFiles(File(app.filesDir, "livenessFile/liveness_file.face").path, "example")
        println("getLivenessFiles: ${files.code} ${files.livenessType}")
        files.files.forEach { println("  ${it.fileType} ${it.path} (${File(it.path).length()} bytes)") }
        println("getVersion: ${manager.version}")
        println("getBuildInfo: ${manager.buildInfo}")
    }
}
