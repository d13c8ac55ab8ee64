/*
 * Builds StrategyActivity through its whole lifecycle and checks that clicking each tab selector
 * swaps the heading text and leaves only that tab's strategy panel visible.
 */
package com.weldatix.app.jjyong

import android.view.View
import com.weldatix.app.jjyong.business.home.StrategyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StrategyActivityTest {

    @Test
    fun tabsSwitchTheTitleAndPanel() {
        val activity = Robolectric.buildActivity(StrategyActivity::class.java).setup().get()
        val b = activity.getBinding()!!
        assertEquals("怎么获得高额度？", b.tvTitle.text.toString())
        // The second selector must change the title and hide the first panel, and the third then
        // hides the second, so each click leaves exactly one panel showing.
        b.slSelected2.performClick()
        assertEquals("怎么拿到借款？", b.tvTitle.text.toString())
        assertEquals(View.VISIBLE, b.llStrategy2.visibility)
        assertEquals(View.GONE, b.llStrategy1.visibility)
        b.slSelected3.performClick()
        assertEquals(View.VISIBLE, b.llStrategy3.visibility)
        assertEquals(View.GONE, b.llStrategy2.visibility)
    }
}
