/*
 * Shared helpers for the list-screen tests. rows() forces a measure and layout so a RecyclerView
 * binds a view for every position. replies() drains the app's OkHttp calls and the main looper
 * together, since a reply's callback can start another call. idleFor() moves the paused main
 * looper's clock forward. LoadedWebView makes a shadowed WebView report full progress.
 */
package com.weldatix.app.jjyong.lists

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldatix.app.jjyong.MyApp
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** A seed user with no cards, orders or messages. */
const val EMPTY_USER = "13600136000"

/** Lays the list out on a phone-sized screen and returns its rows in order. */
fun rows(rv: RecyclerView): List<View> {
    // At 4000 px tall, every row of these short lists gets a view holder; with more rows than fit,
    // a later position would be null and the !! would fail.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Waits until the app's requests are answered and their callbacks (and the requests they start) have run. */
fun replies() {
    val looper = shadowOf(Looper.getMainLooper())
    val dispatcher = MyApp.okHttpClient!!.dispatcher
    TestSupport.waitUntil("the app's requests to be answered") {
        // The count is read before idling because callbacks run by idle() may start new calls; the
        // wait ends only when there are no calls both before and after the idle.
        val done = dispatcher.runningCallsCount() == 0
        looper.idle()
        done && dispatcher.runningCallsCount() == 0
    }
}

/**
 * Advances the main looper's clock by ms and runs every task that falls due in that span.
 */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Under Robolectric a WebView never reports progress; here a page that finished reports 100, as on a device. */
@Implements(WebView::class)
class LoadedWebView : ShadowWebView() {
    @Implementation
    protected fun getProgress(): Int = 100
}
