/*
 * Holds the helpers that every backend-driven test shares. BackendTest clears app-wide static
 * state before each test and starts the server once per class. TestSupport signs a user in by
 * writing the MMKV keys the app reads, reads the app's own toast, walks view trees for WebViews,
 * and polls the main looper for replies that come from other threads. A typical test calls
 * backend() to reset the data, then signIn(), then builds a screen, then calls waitUntil().
 */
package com.weldatix.app.jjyong

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import backend.BackendServer
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.utils.Constants
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the tests that reach the backend's replacement: it starts before the app (MyApp builds its HTTP client,
 * and the client's trust, when the app is created). Each test gets a fresh app as a device would: Robolectric
 * creates none of the manifest's providers (Picasso.get() takes its context from its own), and Picasso and
 * FileProvider keep static state from an earlier test's app, whose folders are gone.
 */
abstract class BackendTest {
    @Before
    fun freshApp() {
        // Nulling the private singleton makes the next Picasso.get() build a new instance, so it
        // cannot reuse one that is bound to an earlier test's app.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Running the provider hands Picasso this test's application context, as installing it
        // would on a device.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Runs once per class, before Robolectric creates the first test's application.
            BackendServer.start()
        }
    }
}

/** Shared by the tests: the backend's replacement, a signed-in user, and waiting for the app's network replies. */
object TestSupport {
    const val PHONE = "13800138000"

    /** The backend's replacement, back at its seed state. */
    fun backend(): BackendServer = BackendServer.start().also { it.reset() }

    /** Signs the seed user of this phone in on the server and stores the token as the login screen does. */
    fun signIn(phone: String = PHONE): String {
        val token = BackendServer.start().signIn(phone)
        val kv = MMKV.defaultMMKV()
        // The header name and the token value are written as a pair, both taken from the same
        // server object.
        kv.encode(Constants.TOKEN_KEY, BackendServer.start().tokenName())
        kv.encode(Constants.TOKEN_VALUE, token)
        kv.encode(Constants.USER_MOBILE_TEXT, phone)
        // replaceRange(3, 7) replaces indices 3 to 6, so 13800138000 is stored as 138****8000.
        kv.encode(Constants.USER_MOBILE, phone.replaceRange(3, 7, "****"))
        return token
    }

    /** The text of the latest MyToast (a toast with the app's own view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

    /** Runs the main looper until the condition holds (network replies arrive on other threads), at most 15 s. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        // The deadline uses real time rather than the looper's clock, because the replies come
        // from real threads.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // Each pass drains the main looper first, so callbacks posted by network threads run
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        // A final check after the deadline turns a timeout into an assertion failure that names
        // what was awaited.
        assertTrue("timed out waiting for $what", condition())
    }

    /** The method channel of InteractWithFlutterActivity, as the Dart side names it. */
    const val CHANNEL = "jjyProject.android_native"

    /** The first WebView in the view's tree. */
    fun webView(view: View): WebView? = webViews(view).firstOrNull()

    /** The WebViews in the view's tree, in order. */
    fun webViews(view: View): List<WebView> = (view as? WebView)?.let { listOf(it) }
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } }.orEmpty()
}

/** Lets the next click through BaseActivity's 600 ms double-click guard. */
fun BaseActivity<*>.allowNextClick() =
    BaseActivity::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(this, 0L)
