/*
 * Tests the compulsory reading screen, which Dart opens with a JSON list of documents, each with a
 * link and a reading time in seconds. open() sends that list over the Flutter channel, builds the
 * screen from the started intent and keeps the Dart reply. pageLoaded() and tap() stand in for a
 * page finishing and a real finger, and idleFor() moves the clock the countdowns run on. The tests
 * step through next, previous and offline, and check that the reply stays pending while any
 * document is still gated.
 */
package com.weldatix.app.jjyong.lists

import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.TestSupport.CHANNEL
import com.weldatix.app.jjyong.allowNextClick
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.business.protocols.MandatoryReadingActivity
import io.flutter.plugin.common.Reply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The LoadedWebView shadow makes getProgress return 100, so a page that finished counts as fully
 * loaded.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoadedWebView::class])
class MandatoryReadingActivityTest {

    private val first = "https://files.backend.example/docs/read-1.html"
    private val last = "https://files.backend.example/docs/read-2.html"
    /**
     * The first document asks for 2 s and the second for 1 s; the tests find the gates open after
     * 3 s and 2 s of looper time from each page finishing.
     */
    private val docs = """[{"viewLink":"$first","readSecond":2},{"viewLink":"$last","readSecond":1}]"""

    /**
     * Kept so the tests can check whether the screen has answered Dart yet.
     */
    private lateinit var reply: Reply

    private fun open(): MandatoryReadingActivity {
        val flutter = Robolectric.buildActivity(InteractWithFlutterActivity::class.java).setup().get()
        reply = flutter.flutterEngine!!.dartExecutor.send(CHANNEL, "openPage_compulsoryReading", docs)
        return Robolectric.buildActivity(MandatoryReadingActivity::class.java, shadowOf(flutter).nextStartedActivity)
            .setup().get()
    }

    /** The page in the web view has loaded (the WebView reports it to the client the screen gave it). */
    private fun pageLoaded(web: WebView) {
        // Robolectric loads no pages, so the client's onPageFinished is called by hand with the
        // URL last loaded.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        idleFor(0)
    }

    /** A finger tap: a view that is not clickable ignores it. */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        // Uses real touch events rather than performClick, because performClick runs the listener
        // even on a view that is not clickable. DOWN and UP land at the same point 50 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idleFor(0)
    }

    @Test
    fun eachDocumentIsGatedByItsReadingTime() {
        val activity = open()
        val b = activity.getBinding()!!
        val web = TestSupport.webView(b.container)!!
        assertEquals(View.VISIBLE, b.llBottom.visibility)
        assertEquals(View.GONE, b.tvPrevious.visibility)
        assertEquals(first, shadowOf(web).lastLoadedUrl)

        pageLoaded(web)
        // While gated, the label carries a countdown in brackets.
        assertTrue(b.tvNext.text.startsWith("下一份("))
        idleFor(2000)
        // Two seconds after the page finished, one second short of the first document's three.
        tap(b.tvNext)
        assertEquals("gated for readSecond + 1 s", first, shadowOf(web).lastLoadedUrl)
        assertFalse(activity.isFinishing)
        // At three seconds the countdown leaves the label and next is open.
        idleFor(1000)
        assertEquals("下一份", b.tvNext.text.toString())
        tap(b.tvNext)
        assertEquals(last, shadowOf(web).lastLoadedUrl)
        // From the second document on, previous is shown.
        assertEquals(View.VISIBLE, b.tvPrevious.visibility)
        // a second tap while that document loads is not taken: its countdown comes first
        activity.allowNextClick()
        tap(b.tvNext)
        assertEquals(last, shadowOf(web).lastLoadedUrl)

        pageLoaded(web)
        // The last document shows the sign label, still with its countdown.
        assertTrue(b.tvNext.text.startsWith("我已全部阅读并同意签署("))
        idleFor(1000)
        // One second into the last document's two-second gate, the tap does nothing and Dart gets
        // no answer.
        tap(b.tvNext)
        assertFalse(reply.isDone)
        idleFor(1000)
        assertEquals("我已全部阅读并同意签署", b.tvNext.text.toString())
    }

    @Test
    fun previousReopensAReadDocumentUngatedAndOfflineStaysPut() {
        val activity = open()
        val b = activity.getBinding()!!
        val web = TestSupport.webView(b.container)!!
        pageLoaded(web)
        // Three seconds clears the first document's gate in one step.
        idleFor(3000)
        tap(b.tvNext)
        pageLoaded(web)
        activity.allowNextClick()
        tap(b.tvPrevious)
        assertEquals(first, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, b.tvPrevious.visibility)
        pageLoaded(web)
        // A document that was already read loads with the plain label and a clickable next, with
        // no countdown.
        assertEquals("下一份", b.tvNext.text.toString())
        assertTrue(b.tvNext.isClickable)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.allowNextClick()
        tap(b.tvNext)
        assertEquals("请连接网络再尝试", TestSupport.toast())
        assertEquals(first, shadowOf(web).lastLoadedUrl)
        assertFalse(reply.isDone)
    }

    @Test
    fun noDocumentListOpensNoDocument() {
        // Built with no intent extras, so there is no document list.
        val b = Robolectric.buildActivity(MandatoryReadingActivity::class.java).setup().get().getBinding()!!
        assertEquals(View.GONE, b.llBottom.visibility)
        assertEquals(null, shadowOf(TestSupport.webView(b.container)!!).lastLoadedUrl)
    }
}
