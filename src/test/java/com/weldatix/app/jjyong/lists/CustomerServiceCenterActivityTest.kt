/*
 * Drives the customer service screen under Robolectric against the test backend. The backend is
 * prepared first, then the activity is built, and replies() waits for the requests the screen
 * sends while it is created. After that, rows() lays out the FAQ list so its rows can be read and
 * clicked. The first test checks that at most one answer is open at a time and that the online and
 * phone buttons hand over. The second empties the backend's faq config and checks that the panel
 * hides.
 */
package com.weldatix.app.jjyong.lists

import android.content.Intent
import android.view.View
import com.google.gson.JsonArray
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.allowNextClick
import com.weldatix.app.jjyong.business.set.CustomerServiceCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CustomerServiceCenterActivityTest : BackendTest() {

    @Test
    fun faqOpensOneAnswerAtATimeAndPhoneAndOnlineServiceHandOver() {
        TestSupport.backend()
        val activity = Robolectric.buildActivity(CustomerServiceCenterActivity::class.java).setup().get()
        replies()
        val b = activity.getBinding()!!
        assertEquals(View.VISIBLE, b.slFaq.visibility)
        // Without an item animator, a click's change is applied to the rows at once rather than
        // over an animation, so opened() reads the new state straight after the click.
        b.rvFaq.itemAnimator = null
        var rows = rows(b.rvFaq)
        assertEquals(5, rows.size)
        assertEquals("如何申请借款？", rows[0].text(R.id.tv_title))
        // Re-reads the rows on every call, because a click can rebind or replace the views held in
        // the earlier list.
        fun opened() = rows(b.rvFaq).map { it.findViewById<View>(R.id.ll_bottom).visibility == View.VISIBLE }
        assertEquals(listOf(false, false, false, false, false), opened())
        // Only the last of the five rows has its divider removed.
        assertEquals(View.GONE, rows[4].findViewById<View>(R.id.img_line).visibility)

        rows[1].findViewById<View>(R.id.ll_all).performClick()
        assertEquals(listOf(false, true, false, false, false), opened())
        // Fetched again, because the views in the old list may now be bound differently.
        rows = rows(b.rvFaq)
        assertEquals("审核通过后，借款一般在1个工作日内发放到您绑定的银行卡。", rows[1].text(R.id.tv_content))
        // Opening row 3 closes row 1, so the open flags go from [F,T,F,F,F] to [F,F,F,T,F].
        rows[3].findViewById<View>(R.id.ll_all).performClick()
        assertEquals(listOf(false, false, false, true, false), opened())
        // Clicking the answer that is already open closes it, leaving none open.
        rows(b.rvFaq)[3].findViewById<View>(R.id.ll_all).performClick()
        assertEquals(listOf(false, false, false, false, false), opened())

        b.tvOnline.performClick()
        // WeChat is not installed: the SDK, made for the configured app, refuses the request and nothing opens
        assertEquals(listOf("<init>, appId = wx00000000jjyong01, checkSignature = true, launchMode = 2",
            "sendReq failed for wechat app signature check failed"),
            ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").map { it.msg })
        assertNull(shadowOf(activity).nextStartedActivity)

        // Lets the phone click be taken right after the online click.
        activity.allowNextClick()
        b.tvPhone.performClick()
        val dial = shadowOf(activity).nextStartedActivity
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4000000000", dial.dataString)
    }

    @Test
    fun noQuestionsHideTheFaqPanel() {
        // An empty faq array in the backend config means the screen has no questions to list.
        TestSupport.backend().config().add("faq", JsonArray())
        val activity = Robolectric.buildActivity(CustomerServiceCenterActivity::class.java).setup().get()
        replies()
        // INVISIBLE rather than GONE, so the hidden panel still keeps its place in the layout.
        assertEquals(View.INVISIBLE, activity.getBinding()!!.slFaq.visibility)
    }
}
