/*
 * Tests the settlement certificate list, where each row shows a settled order. Each row's issue
 * button does one of three things. It downloads a PDF into the app's external downloads folder and
 * opens it in the in-app viewer, opens a web certificate by its URL, or shows a toast when nothing
 * is ready. The downloaded file is compared byte for byte with the backend's copy. The viewer is
 * then built from the same intent to check that it draws a page. The PDF opens only after some
 * looper time has passed, so the test polls while advancing the clock.
 */
package com.weldatix.app.jjyong.lists

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.TestSupport.PHONE
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.business.set.ProofOfSettlementActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProofOfSettlementActivityTest : BackendTest() {

    private fun open(phone: String = PHONE): ProofOfSettlementActivity {
        TestSupport.signIn(phone)
        return Robolectric.buildActivity(ProofOfSettlementActivity::class.java).setup().get().also { replies() }
    }

    @Test
    fun listsSettledOrdersAndIssueDownloadsAndOpensThePdf() {
        val server = TestSupport.backend()
        val activity = open()
        val rows = rows(activity.getBinding()!!.rv)
        assertEquals(listOf("节俭贷", "节俭分期", "节俭贷"), rows.map { it.text(R.id.tv_name) })
        // Amounts are shown as the numbers stand, with no padding to two decimals.
        assertEquals(listOf("5000", "12000.5", "3000"), rows.map { it.text(R.id.tv_money) })
        assertEquals("日常消费借款", rows[0].text(R.id.tv_use))
        // The date is shown with slashes.
        assertEquals("2024/03/15", rows[0].text(R.id.tv_time))

        rows[0].findViewById<View>(R.id.tv_issueIt).performClick()
        val shadow = shadowOf(activity)
        // Advances 100 ms per check; peek leaves the intent in place for the next line to take.
        TestSupport.waitUntil("the certificate to open") { idleFor(100); shadow.peekNextStartedActivity() != null }
        val viewer = shadow.nextStartedActivity
        assertEquals(UniversalLinksActivity::class.java.name, viewer.component!!.className)
        // The file is saved under a fixed name, and the viewer gets its local path as the url
        // extra.
        val saved = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "jjy结清证明.pdf")
        assertEquals(saved.path, viewer.getStringExtra("url"))
        assertArrayEquals(server.file("certificate/JJY202403150001.pdf"), saved.readBytes())
        // Built from the same intent, so it opens the saved file.
        val shown = Robolectric.buildActivity(UniversalLinksActivity::class.java, viewer).setup().get().getBinding()!!
        assertEquals(View.VISIBLE, shown.pdfView.visibility)
        assertEquals(View.GONE, shown.webView.visibility)
        // One image per page (the certificate has one), the page drawn in it.
        val pages = shown.pdfView.getChildAt(0) as ViewGroup
        assertEquals(1, pages.childCount)
        val page = ((pages.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        // Passes once any pixel of the page bitmap differs from white.
        val pixels = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
        assertTrue(pixels.any { it != Color.WHITE })
    }

    @Test
    fun unsettledCertificateShowsItsToastAWebOneOpensInTheAppAndNoOrdersShowTheEmptyView() {
        val server = TestSupport.backend()
        // The second settled order now points at an HTML certificate.
        server.user(PHONE).getAsJsonArray("settledOrders")[1].asJsonObject
            .addProperty("pdfUrl", "https://files.backend.example/docs/certificate.html")
        val activity = open()
        val rows = rows(activity.getBinding()!!.rv)
        // Row 2's certificate is not ready: a toast shows and nothing starts.
        rows[2].findViewById<View>(R.id.tv_issueIt).performClick()
        assertEquals("结清后1-3天可查看", TestSupport.toast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // An HTML URL goes straight to the link screen with no download.
        rows[1].findViewById<View>(R.id.tv_issueIt).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(UniversalLinksActivity::class.java.name, page.component!!.className)
        assertEquals("https://files.backend.example/docs/certificate.html", page.getStringExtra("url"))

        val empty = open(EMPTY_USER).getBinding()!!
        assertEquals(View.VISIBLE, empty.llEmpty.visibility)
        assertEquals(View.GONE, empty.rv.visibility)
    }
}
