/*
 * Checks BankCardsActivity against the server's seeded cards. A signed-in user's screen lists
 * masked card numbers. A leftward swipe on a row exposes a delete menu, and its confirm dialog
 * either removes the card on the server and in the list, or, on cancel, slides the row back
 * without sending a request. A card already gone on the server leads to a toast, and a user
 * without cards sees the empty view.
 */
package com.weldatix.app.jjyong.lists

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.TestSupport.PHONE
import com.weldatix.app.jjyong.allowNextClick
import com.weldatix.app.jjyong.business.set.BankCardsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BankCardsActivityTest : BackendTest() {

    /**
     * Sign-in comes first, because the screen requests the cards using the stored token.
     */
    private fun open(phone: String = PHONE): BankCardsActivity {
        TestSupport.signIn(phone)
        return Robolectric.buildActivity(BankCardsActivity::class.java).setup().get().also { replies() }
    }

    /** Drags the row to the left, as a finger does, and lets the menu slide open. */
    private fun swipeOpen(row: View) {
        // Event times start now and step 16 ms apart.
        val t = SystemClock.uptimeMillis()
        val x = row.width - 40f
        val y = row.height / 2f
        // Touches down 40 px inside the right edge, moves 60 px and then 300 px to the left, and
        // lifts at the final point.
        listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x - 60, MotionEvent.ACTION_MOVE to x - 300,
            MotionEvent.ACTION_UP to x - 300).forEachIndexed { i, (action, at) ->
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, action, at, y, 0))
        }
        idleFor(300)
    }

    private fun deleteDialog(row: View): android.app.Dialog {
        swipeOpen(row)
        val menu = row.findViewById<View>(R.id.sl_delete)
        // The menu counts as fully open when the row has scrolled left by exactly the menu's
        // width.
        assertEquals("the swipe opens the delete menu", menu.width, row.scrollX)
        menu.performClick()
        return ShadowDialog.getLatestDialog().also {
            assertEquals("您确定要删除该条银行卡信息吗？", it.findViewById<TextView>(R.id.tv_content).text.toString())
        }
    }

    @Test
    fun listsMaskedCardsAndSwipeDeleteRemovesOne() {
        val server = TestSupport.backend()
        val activity = open()
        val b = activity.getBinding()!!
        assertEquals(View.VISIBLE, b.rvCards.visibility)
        assertEquals(View.GONE, b.llEmpty.visibility)
        val rows = rows(b.rvCards)
        // Rows keep the server's order, and each number shows its first four and last four digits
        // with stars in between.
        assertEquals(listOf("中国工商银行", "中国建设银行"), rows.map { it.text(R.id.tv_name) })
        assertEquals(listOf("6222***********0123", "6217***********4567"), rows.map { it.text(R.id.tv_number) })

        val dialog = deleteDialog(rows[0])
        // The menu was clicked a moment ago, so the guard is reset before the confirm click.
        activity.allowNextClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        replies()
        assertFalse(dialog.isShowing)
        // Only the second card remains on the server, and the refreshed list shows its bank alone.
        val held = server.user(PHONE).getAsJsonArray("bankCards").map { it.asJsonObject["bankCardNumber"].asString }
        assertEquals(listOf("6217001234567894567"), held)
        assertEquals(listOf("中国建设银行"), rows(b.rvCards).map { it.text(R.id.tv_name) })
    }

    @Test
    fun cancelKeepsTheCardAFailedDeleteSaysWhyAndNoCardsShowTheEmptyView() {
        val server = TestSupport.backend()
        val activity = open()
        val b = activity.getBinding()!!
        val row = rows(b.rvCards)[0]
        val dialog = deleteDialog(row)
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        idleFor(300)
        assertFalse(dialog.isShowing)
        // Cancel also closes the swipe, scrolling the row back to 0.
        assertEquals("cancel slides the row closed", 0, row.scrollX)
        assertEquals(2, server.user(PHONE).getAsJsonArray("bankCards").size())
        // No delete request ever reached the server.
        assertTrue(server.requests().none { it.endsWith("/bankcard/delete") })

        // The card went away elsewhere: the server's refusal is shown and the list stays.
        server.user(PHONE).getAsJsonArray("bankCards").remove(0)
        // Two guard resets are needed: one before the menu is opened again and one before the
        // confirm.
        activity.allowNextClick()
        val again = deleteDialog(row)
        activity.allowNextClick()
        again.findViewById<View>(R.id.tv_confirm).performClick()
        replies()
        // The server's refusal text appears in the toast, while the adapter still holds both rows.
        assertEquals("银行卡不存在", TestSupport.toast())
        assertEquals(2, b.rvCards.adapter!!.itemCount)

        // A user with no cards sees the empty view, and the list is hidden.
        val empty = open(EMPTY_USER).getBinding()!!
        assertEquals(View.VISIBLE, empty.llEmpty.visibility)
        assertEquals(View.GONE, empty.rvCards.visibility)
    }
}
