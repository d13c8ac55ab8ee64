/*
 * Checks the message center against the test backend. open() signs a user in, builds the screen
 * and waits for its list request. readFlags() reads each row's read state twice, from the icon's
 * source resource and from the veil view, and fails if the two disagree, so tests compare one
 * boolean per row. Clicking an unread row marks it read on the server and reloads the list with a
 * new adapter. Read rows do nothing, and the clean button marks every message read.
 */
package com.weldatix.app.jjyong.lists

import android.view.View
import android.widget.ImageView
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.TestSupport.PHONE
import com.weldatix.app.jjyong.business.message.MessageCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageCenterActivityTest : BackendTest() {

    private fun open(phone: String = PHONE): MessageCenterActivity {
        TestSupport.signIn(phone)
        return Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get().also { replies() }
    }

    /** Per row, newest first: whether it shows as read (read icon and the veil over it). */
    private fun readFlags(rows: List<View>) = rows.map {
        // createdFromResId is Robolectric's record of the resource the drawable was made from.
        val icon = shadowOf(it.findViewById<ImageView>(R.id.img_icon).drawable).createdFromResId
        val veil = it.findViewById<View>(R.id.img_transparent).visibility == View.VISIBLE
        assertEquals(veil, icon == R.mipmap.image_message_read)
        veil
    }

    @Test
    fun listsMessagesAndReadingAnUnreadOneMarksItAndReloads() {
        val server = TestSupport.backend()
        val b = open().getBinding()!!
        assertEquals(View.GONE, b.llEmpty.visibility)
        val rows = rows(b.rvMsg)
        assertEquals(listOf("结清证明已生成", "身份证信息更新提醒", "还款成功", "借款到账通知"), rows.map { it.text(R.id.tv_title) })
        assertEquals("2024-05-01 09:00:00", rows[1].text(R.id.tv_time))
        assertEquals(listOf(true, false, false, true), readFlags(rows))

        val before = b.rvMsg.adapter
        // Row 1 is unread; clicking it sends the request that marks m1003 read on the server.
        rows[1].findViewById<View>(R.id.sl_all).performClick()
        replies()
        assertTrue(server.isMessageRead(PHONE, "m1003"))
        // The reload sets a new adapter rather than updating the old one.
        assertNotSame(before, b.rvMsg.adapter)
        assertEquals(listOf(true, true, false, true), readFlags(rows(b.rvMsg)))
    }

    @Test
    fun readRowsAreInertReadAllMarksEveryOneAndNoMessagesShowTheEmptyView() {
        val server = TestSupport.backend()
        val b = open().getBinding()!!
        val adapter = b.rvMsg.adapter
        // Row 0 is already read, so its click sends no request and keeps the adapter.
        rows(b.rvMsg)[0].findViewById<View>(R.id.sl_all).performClick()
        replies()
        assertSame(adapter, b.rvMsg.adapter)
        assertTrue(server.requests().none { it.endsWith("/msg/queryMsgById") })

        // The clean button marks the two unread messages, after which every row shows as read.
        b.imgClean.performClick()
        replies()
        assertTrue(server.isMessageRead(PHONE, "m1002") && server.isMessageRead(PHONE, "m1003"))
        assertEquals(listOf(true, true, true, true), readFlags(rows(b.rvMsg)))

        // EMPTY_USER has no messages, so the empty view shows and the list hides.
        val empty = open(EMPTY_USER).getBinding()!!
        assertEquals(View.VISIBLE, empty.llEmpty.visibility)
        assertEquals(View.GONE, empty.rvMsg.visibility)
    }
}
