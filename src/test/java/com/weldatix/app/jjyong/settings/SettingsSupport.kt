/*
 * Helpers for the settings tests: build the Flutter host, list the Dart methods it was sent, tap
 * past the fast-click guard and run the main looper, and tell whether a screen's loading view is
 * up.
 */
package com.weldatix.app.jjyong.settings

import android.os.Looper
import android.view.View
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.allowNextClick
import com.weldatix.app.jjyong.bases.BaseActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object SettingsSupport {
    /** The Flutter host: it becomes InteractWithFlutterActivity.flutterActivity, which logout goes through. */
    fun flutter(): InteractWithFlutterActivity =
        Robolectric.buildActivity(InteractWithFlutterActivity::class.java).setup().get()

    /**
     * The method names recorded on the host engine's dartExecutor, in the order of invocations.
     */
    fun calls(host: InteractWithFlutterActivity) = host.flutterEngine!!.dartExecutor.invocations.map { it.method }

    /** A tap after a pause, so isFastClick() does not swallow it. */
    fun tap(activity: BaseActivity<*>, view: View) {
        activity.allowNextClick()
        view.performClick()
        // Runs everything the click posted, so a started activity or a dialog is visible on
        // return.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * False when the layout has no ll_loading view, so a wait on !busy for such a screen ends at
     * once.
     */
    fun busy(activity: BaseActivity<*>) =
        activity.getBinding()!!.root.findViewById<View>(R.id.ll_loading)?.visibility == View.VISIBLE
}
