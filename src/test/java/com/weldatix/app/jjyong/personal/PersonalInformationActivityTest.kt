/*
 * Robolectric tests for the personal-information screen, run against the in-process backend that
 * BackendTest provides. Small top-level helpers read the latest dialog, count server requests by
 * path and sign a seeded user in; the tests share them with the supplemental-information test.
 * Each test signs a user in before building the activity, waits for its asynchronous loads, and
 * then checks which panels show and which screens it starts. The remaining tests cover the
 * once-per-visit card-expiry dialog and the PDF export, including a failed export and leaving the
 * screen mid-download.
 */
package com.weldatix.app.jjyong.personal

import android.app.Activity
import android.app.Dialog
import android.os.Environment
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.allowNextClick
import com.weldatix.app.jjyong.bases.BaseActivity
import com.weldatix.app.jjyong.business.UniversalLinksActivity
import com.weldatix.app.jjyong.business.set.IdentityInformationIsEchoedActivity
import com.weldatix.app.jjyong.business.set.PersonalInformationActivity
import com.weldatix.app.jjyong.business.set.SupplementalInformationEchoesActivity
import com.weldatix.app.jjyong.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

/** The latest dialog shown, and a text of it. */
internal fun dialog(): Dialog = ShadowDialog.getLatestDialog()
/**
 * Looks the view up on the dialog itself, so the id must belong to that dialog's layout; a missing
 * id fails on the null view.
 */
internal fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()
internal fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
/**
 * True while the activity's loading image is on screen; the tests poll this to learn that a
 * request has finished.
 */
internal fun loading(activity: Activity) = activity.findViewById<View>(R.id.img_loading).isShown
/**
 * Counts the requests logged by the server that BackendServer.start() returns whose entry ends
 * with the path, so query strings or hosts before it do not matter; counts accumulate over the
 * whole test.
 */
internal fun requests(path: String) = BackendServer.start().requests().count { it.endsWith(path) }

/** The seed state with this user signed in. */
internal fun signedIn(phone: String) {
    // Seeds the backend before signing in, so the sign-in that follows runs against the fresh seed
    // state.
    TestSupport.backend()
    TestSupport.signIn(phone)
}


@RunWith(RobolectricTestRunner::class)
class PersonalInformationActivityTest : BackendTest() {

    /**
     * Signs in before the activity is built, so the loads the activity starts in setup already
     * carry that user's token.
     */
    private fun open(phone: String): PersonalInformationActivity {
        signedIn(phone)
        return Robolectric.buildActivity(PersonalInformationActivity::class.java).setup().get()
    }

    @Test
    fun completeUserSeesStatusAndOpensTheDetailScreens() {
        val activity = open(TestSupport.PHONE)
        val b = activity.getBinding()!!
        // The supplemental panel is the last part to appear, so waiting for it also covers the
        // status text checked below.
        TestSupport.waitUntil("status and supplemental data") { b.slIsShow.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, b.tvExportInfo.visibility)
        assertEquals(View.VISIBLE, b.llSituationOne.visibility)
        assertEquals(View.GONE, b.slSituationTwo.visibility)
        assertEquals("已完善", b.tvIdInfo.text.toString())
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        b.tvCheckItOutOne.performClick()
        val identity = shadowOf(activity).nextStartedActivity
        assertEquals(IdentityInformationIsEchoedActivity::class.java.name, identity.component!!.className)
        assertEquals("finish", identity.getStringExtra("myFormState"))
        assertEquals("unexpired", identity.getStringExtra("myIdCardExpireStates"))
        // The seeded card for this user expires far enough ahead to count as more than 30 days,
        // unlike the 20-day card in the expiry test.
        assertTrue(identity.getIntExtra("myApproachingDay", -1) > 30)

        // Lets the activity accept another tap straight after the first one.
        activity.allowNextClick()
        b.tvCheckItOutTwo.performClick()
        assertEquals(SupplementalInformationEchoesActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun incompleteUserSeesTheToBeCompletedPanel() {
        // This seeded number has an incomplete profile, so only the to-be-completed panel shows.
        val b = open("13600136000").getBinding()!!
        TestSupport.waitUntil("status") { b.slSituationTwo.visibility == View.VISIBLE }
        // The supplemental query still runs exactly once for an incomplete user; the panels are
        // checked only after it has finished.
        TestSupport.waitUntil("supplemental check") { requests("/user/info/dynamicData/query") == 1 }
        assertEquals(View.GONE, b.tvExportInfo.visibility)
        assertEquals(View.GONE, b.llSituationOne.visibility)
        assertEquals(View.GONE, b.slIsShow.visibility)
    }

    @Test
    fun expiryDialogShowsOncePerVisit() {
        // The controller is kept so the same activity can be paused and resumed later; the sign-in
        // happens before setup, which is what the activity reads.
        val controller = Robolectric.buildActivity(PersonalInformationActivity::class.java)
        signedIn("13900139000")
        val b = controller.setup().get().getBinding()!!
        TestSupport.waitUntil("expiry dialog") { ShadowDialog.getShownDialogs().size == 1 }
        assertEquals("即将过期", b.tvIdInfo.text.toString())
        assertEquals("身份证即将过期", dialog().text(R.id.tv_title))
        // The seeded card for this number expires in 20 days, which is the count the expected
        // message carries.
        assertEquals("您的身份证还有20天过期，更新有效期后，再来申请哦~", dialog().text(R.id.tv_content))
        dialog().click(R.id.tv_close)
        assertFalse(dialog().isShowing)

        // Back from a screen opened here: the check runs again, the dialog does not.
        controller.pause().resume()
        TestSupport.waitUntil("second check") { requests("/user/info/dynamicData/query") == 2 }
        // Still one dialog in total, so the resumed check did not show it a second time.
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // A new visit shows it again; an expired card has its own text.
        BackendServer.start().user("13900139000").getAsJsonObject("idCard")
            .addProperty("expireDate", LocalDate.now().minusDays(1).toString())
        val again = Robolectric.buildActivity(PersonalInformationActivity::class.java).setup().get().getBinding()!!
        // A new activity counts as a new visit, so a second dialog comes up even though the first
        // visit already showed one.
        TestSupport.waitUntil("dialog on the new visit") { ShadowDialog.getShownDialogs().size == 2 }
        assertEquals("已过期", again.tvIdInfo.text.toString())
        assertEquals("身份证已过期", dialog().text(R.id.tv_title))
    }

    @Test
    fun exportWritesThePdfAndOpensIt() {
        val activity = open(TestSupport.PHONE)
        val b = activity.getBinding()!!
        TestSupport.waitUntil("status") { b.tvExportInfo.visibility == View.VISIBLE }
        // The exported file is expected at this fixed name in the app's external downloads folder.
        val pdf = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "个人资料.pdf")

        // A reply that is not a PDF (unknown token) writes nothing, shows no dialog and frees the button.
        MMKV.defaultMMKV().encode(Constants.TOKEN_VALUE, "not-a-token")
        b.tvExportInfo.performClick()
        // The button is disabled as soon as the export starts and is enabled again only after
        // loading ends.
        assertFalse(b.tvExportInfo.isClickable)
        TestSupport.waitUntil("failed export") { !loading(activity) }
        assertTrue(b.tvExportInfo.isClickable)
        assertFalse(pdf.exists())
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        // Signing in again restores a valid token, so the next export succeeds.
        TestSupport.signIn(TestSupport.PHONE)
        activity.allowNextClick()
        b.tvExportInfo.performClick()
        TestSupport.waitUntil("export dialog") { ShadowDialog.getShownDialogs().isNotEmpty() }
        assertTrue(b.tvExportInfo.isClickable)
        assertEquals("确认导出", dialog().text(R.id.tv_confirm))
        // The first four bytes of a PDF file are %PDF, so this shows real PDF bytes were written.
        assertEquals("%PDF", String(pdf.readBytes().copyOf(4)))
        // Nothing is opened until the user confirms in the dialog.
        assertNull(shadowOf(activity).nextStartedActivity)

        dialog().click(R.id.tv_confirm)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(UniversalLinksActivity::class.java.name, view.component!!.className)
        // The viewer gets the local file path, not a server address.
        assertEquals(pdf.path, view.getStringExtra("url"))
        assertEquals("个人信息导出成功", TestSupport.toast())

        // Back while the PDF downloads: the screen is gone, so no dialog comes up.
        val shown = ShadowDialog.getShownDialogs().size
        activity.allowNextClick()
        b.tvExportInfo.performClick()
        // Back is pressed while the download is still loading, so the reply arrives after the
        // activity is already finishing.
        activity.onBackPressedDispatcher.onBackPressed()
        TestSupport.waitUntil("the download") { !loading(activity) }
        assertTrue(activity.isFinishing)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}
