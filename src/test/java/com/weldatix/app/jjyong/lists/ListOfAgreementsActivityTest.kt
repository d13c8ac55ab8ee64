/*
 * Opens the agreements list the way Dart does: it sends openPage_protocolList over the Flutter
 * channel to the host activity. The list screen is then built from the intent that activity
 * started. HTML documents go to the in-app link screen with a url extra. A PDF row first waits on
 * a backend request and only then hands the file URL to a viewer intent, which is why replies()
 * follows that click. The second test covers a query without a product number and a PDF whose file
 * is missing.
 */
package com.weldatix.app.jjyong.lists

import android.content.Intent
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.TestSupport.CHANNEL
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.business.protocols.ListOfAgreementsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListOfAgreementsActivityTest : BackendTest() {

    @Test
    fun dartOpensTheListAndItsDocumentsOpen() {
        TestSupport.backend()
        TestSupport.signIn()
        val flutter = Robolectric.buildActivity(InteractWithFlutterActivity::class.java).setup().get()
        // productTitle becomes the screen title, while productNo and scene decide which documents
        // the backend lists.
        flutter.flutterEngine!!.dartExecutor.send(CHANNEL, "openPage_protocolList",
            mapOf("productTitle" to "节俭贷协议", "productNo" to "P1001", "scene" to "loan"))
        // Built from the intent the Flutter activity started, so its extras are the ones from the
        // Dart map.
        val activity = Robolectric.buildActivity(ListOfAgreementsActivity::class.java,
            shadowOf(flutter).nextStartedActivity).setup().get()
        replies()
        val b = activity.getBinding()!!
        assertEquals("节俭贷协议", b.tvTitle.text.toString())
        val rows = rows(b.rv)
        assertEquals(listOf("《借款合同》", "《委托扣款授权书》"), rows.map { it.text(R.id.tv_title) })

        // Row 1 is an HTML document: its click starts the link screen at once, with no request in
        // between.
        rows[1].performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(UniversalLinksActivity::class.java.name, page.component!!.className)
        assertEquals("https://files.backend.example/docs/P1001-WTKKSQS.html", page.getStringExtra("url"))

        // Row 0 opens only after a request answers, so replies() must run before the started
        // activity is read.
        rows[0].performClick()
        replies()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("https://files.backend.example/oss/agreement/P1001-loan-contract.pdf", viewer.dataString)
    }

    @Test
    fun aRefusedQueryIsShownAndAPdfWithoutAFileOpensNothing() {
        val server = TestSupport.backend()
        TestSupport.signIn()
        // No extras are given, so the query has no product number and the backend refuses it.
        val bare = Robolectric.buildActivity(ListOfAgreementsActivity::class.java).setup().get()
        replies()
        assertEquals("产品编号不能为空", TestSupport.toast())
        // When the query is refused, no adapter is ever set on the list.
        assertNull(bare.getBinding()!!.rv.adapter)

        // Points the first third-party agreement at a file the backend does not have.
        server.config().getAsJsonArray("thirdAgreements")[0].asJsonObject.addProperty("viewLink", "agreement/missing.pdf")
        val intent = Intent().putExtra("productNo", "P1001").putExtra("scene", "loan")
        val activity = Robolectric.buildActivity(ListOfAgreementsActivity::class.java, intent).setup().get()
        replies()
        rows(activity.getBinding()!!.rv)[0].performClick()
        replies()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
