/*
 * Tests that the supplemental-information screen fills in the company and emergency-contact fields
 * for the signed-in user. Both tests sign in through the shared signedIn helper, build the
 * activity, and wait until the company name is filled in, because the data arrives asynchronously.
 * The second test edits the seeded dynamic data before the screen loads to show how a partial
 * address is handled.
 */
package com.weldatix.app.jjyong.personal

import backend.BackendServer
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.business.set.SupplementalInformationEchoesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupplementalInformationEchoesActivityTest : BackendTest() {

    @Test
    fun showsCompanyAndContacts() {
        signedIn(TestSupport.PHONE)
        val b = Robolectric.buildActivity(SupplementalInformationEchoesActivity::class.java).setup().get().getBinding()!!
        // The company name is the readiness signal, because every field is set from the same
        // reply.
        TestSupport.waitUntil("supplemental data") { b.tvCompanyName.text.isNotEmpty() }
        assertEquals("深圳市示例科技有限公司", b.tvCompanyName.text.toString())
        assertEquals("广东省深圳市南山区", b.tvCompanyAddress.text.toString())
        assertEquals("高新南一道8号", b.tvDetailAddress.text.toString())
        assertEquals("0755-12345678", b.tvCompanyPhone.text.toString())
        // The two contacts are compared as one list in the order name, phone, relationship, so a
        // swap between rows or fields fails the test.
        assertEquals(listOf("张大山", "13800000001", "父母", "刘小明", "13800000002", "朋友"),
            listOf(b.tvMyName1, b.tvMyPhone1, b.tvRelationship1, b.tvMyName2, b.tvMyPhone2, b.tvRelationship2).map { it.text.toString() })
    }

    @Test
    fun companyAddressNeedsAllThreeParts() {
        signedIn(TestSupport.PHONE)
        // Only the city name is blanked; it is changed on the server's user record before the
        // activity is built, so the first load already sees it.
        BackendServer.start().user(TestSupport.PHONE).getAsJsonObject("dynamicData").addProperty("companyAddressCityName", "")
        val b = Robolectric.buildActivity(SupplementalInformationEchoesActivity::class.java).setup().get().getBinding()!!
        TestSupport.waitUntil("supplemental data") { b.tvCompanyName.text.isNotEmpty() }
        // With one of the three parts empty the whole company address stays blank rather than
        // showing the other two parts, while the detailed address is still shown.
        assertEquals("", b.tvCompanyAddress.text.toString())
        assertEquals("高新南一道8号", b.tvDetailAddress.text.toString())
    }
}
