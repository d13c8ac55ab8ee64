/*
 * Exercises IdentityInformationIsEchoedActivity, which shows a signed-in user's ID card images and
 * base data and lets both card sides be replaced from the album or the camera. open starts it with
 * the extras the personal information screen passes and waits until loading ends and the base data
 * is filled in. pickFromAlbum grants the image permission, taps a side and picks the album in the
 * sheet. It then answers the ACTION_GET_CONTENT picker with a generated JPEG. Each pick uploads
 * one file, and the save request goes out only once both sides hold an uploaded path. Results are
 * checked on the screen's texts and clickability and on the backend's stored card and files.
 */
package com.weldatix.app.jjyong.personal

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import backend.BackendServer
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.R
import com.weldatix.app.jjyong.TestSupport
import com.weldatix.app.jjyong.allowNextClick
import com.weldatix.app.jjyong.business.set.IdentityInformationIsEchoedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class IdentityInformationIsEchoedActivityTest : BackendTest() {

    /**
     * The user whose stored card the expired-card tests replace; card reads its record back from
     * the backend.
     */
    private val expired = "13700137000"

    /** Opens the screen for the signed-in user as the personal information screen does. */
    private fun open(phone: String, state: String): IdentityInformationIsEchoedActivity {
        signedIn(phone)
        val intent = Intent(RuntimeEnvironment.getApplication(), IdentityInformationIsEchoedActivity::class.java)
            .putExtra("myFormState", "finish").putExtra("myIdCardExpireStates", state).putExtra("myApproachingDay", 0)
        val activity = Robolectric.buildActivity(IdentityInformationIsEchoedActivity::class.java, intent).setup().get()
        // Both conditions are needed: loading must be over and the education field must be filled
        // before the screen is used.
        TestSupport.waitUntil("card and base data") { !loading(activity) && activity.getBinding()!!.tvEducation.text.isNotEmpty() }
        return activity
    }

    /** A real small JPEG, as a gallery would hand it over. */
    private fun jpeg(file: File): File {
        file.parentFile!!.mkdirs()
        val image = BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB)
        // A gradient from x and y, masked to 24-bit RGB, so the file is a non-uniform image rather
        // than a blank one.
        for (x in 0 until 320) for (y in 0 until 200) image.setRGB(x, y, (x * 0x010203 + y * 0x030201) and 0xFFFFFF)
        ImageIO.write(image, "jpg", file)
        return file
    }

    /** Taps a card side, picks the album in the method sheet and answers the picker with a JPEG. */
    private fun pickFromAlbum(activity: IdentityInformationIsEchoedActivity, side: View) {
        // Granting first skips the rationale and the system permission screen;
        // refusedPermissionsLeadToTheSettingsPrompt covers those.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        activity.allowNextClick()
        side.performClick()
        dialog().click(R.id.tv_photoAlbum)
        // The album choice starts a picker for a result, and the test answers it with its own JPEG
        // as the chosen image.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("image/*", picker.type)
        // nanoTime in the name keeps each picked file distinct, so repeated picks never overwrite
        // each other.
        val image = jpeg(File(activity.cacheDir, "gallery/${System.nanoTime()}.jpg"))
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
    }

    private fun uploadsDone(activity: Activity, count: Int) =
        TestSupport.waitUntil("$count uploads") { requests("/file/uploadOss") == count && !loading(activity) }

    private fun card(phone: String): JsonObject = BackendServer.start().user(phone).getAsJsonObject("idCard")

    @Test
    fun expiredCardIsShownAndBothSidesFromTheAlbumAreUploadedAndSaved() {
        val activity = open(expired, "expired")
        val b = activity.getBinding()!!
        assertEquals(listOf("硕士及以上", "已婚", "公务员", "12000元以上", "上海市上海市黄浦区", "南京东路4号"),
            listOf(b.tvEducation, b.tvMarriage, b.tvJob, b.tvIncome, b.tvNowAddress, b.tvDetailAddress).map { it.text.toString() })
        assertEquals("已过期", b.tvIdInfo.text.toString())
        assertEquals("重新上传人像面", b.tvDescriptionOne.text.toString())
        assertEquals("重新上传国徽面", b.tvDescriptionTwo.text.toString())
        // The stored card images (64 x 40); Picasso hands results over in batches 200 ms apart, on Robolectric's clock.
        TestSupport.waitUntil("card images") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // A 64-pixel-wide bitmap means the stored card image, not a placeholder, has reached
            // that view.
            listOf(b.ivFront, b.ivBack).all { (it.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
        }
        val seedFront = card(expired).get("cardFrontPath").asString

        pickFromAlbum(activity, b.ivFront)
        uploadsDone(activity, 1)
        // With one side uploaded no save goes out; the save waits for both sides.
        assertEquals(0, requests("/user/info/idCard/save"))
        pickFromAlbum(activity, b.slBac2)
        // The second upload starts the save, and the back side's success text marks its end.
        TestSupport.waitUntil("save") { b.tvDescriptionTwo.text.toString() == "国徽面上传成功" }

        assertEquals("人像面上传成功", b.tvDescriptionOne.text.toString())
        assertEquals(View.GONE, b.slIdInfo.visibility)
        // After the save every card view stops taking clicks, as with an unexpired card.
        assertFalse(b.ivFront.isClickable || b.slBac1.isClickable || b.ivBack.isClickable || b.slBac2.isClickable)
        val front = card(expired).get("cardFrontPath").asString
        val back = card(expired).get("cardBackPath").asString
        // The front path changed from the seeded one and differs from the back, so each side got
        // its own upload; both sit under idcard/, and the backend holds non-empty bytes for each.
        assertNotEquals(seedFront, front)
        assertNotEquals(front, back)
        assertTrue(front.startsWith("idcard/") && back.startsWith("idcard/"))
        assertTrue(BackendServer.start().file(front)!!.isNotEmpty() && BackendServer.start().file(back)!!.isNotEmpty())
    }

    @Test
    fun unexpiredCardIsLocked() {
        val b = open(TestSupport.PHONE, "unexpired").getBinding()!!
        assertEquals(View.GONE, b.slIdInfo.visibility)
        assertEquals(View.GONE, b.llDescriptionOne.visibility)
        assertEquals(View.GONE, b.llDescriptionTwo.visibility)
        assertFalse(b.ivFront.isClickable || b.slBac1.isClickable || b.ivBack.isClickable || b.slBac2.isClickable)
    }

    @Test
    fun failedUploadOrSaveNeedsBothSidesAgain() {
        val activity = open(expired, "approachingExpire")
        val b = activity.getBinding()!!
        assertEquals("即将过期", b.tvIdInfo.text.toString())
        // refuse names the path ending that the catch-all handler fails; it is read when each
        // request arrives, so reassigning it between steps changes what the next request meets.
        var refuse = "file/uploadOss"
        BackendServer.start().addHandler(null, "/", BackendServer.Handler { q ->
            if (!q.path.endsWith(refuse)) null else if (refuse == "file/uploadOss")
                BackendServer.Reply.bytes("text/plain", ByteArray(0)).status(502)
            else if (refuse == "uploadOss")
                BackendServer.Reply.envelope(0, "ok", JsonObject().apply { addProperty("succeed", false) })
            else BackendServer.Reply.envelope(1017, "身份证照片不存在，请重新上传", null)
        })
        try {
            // An error status with no reply envelope fails as a lost connection does.
            pickFromAlbum(activity, b.ivFront)
            uploadsDone(activity, 1)
            // A bodiless 502 ends in the same retry toast as a refused upload.
            assertEquals("上传失败，请重新上传", TestSupport.toast())
            ShadowToast.reset()

            // A refused upload keeps no path: the other side alone does not save.
            refuse = "uploadOss"
            pickFromAlbum(activity, b.ivFront)
            uploadsDone(activity, 2)
            assertEquals("上传失败，请重新上传", TestSupport.toast())
            refuse = "idCard/save"
            pickFromAlbum(activity, b.ivBack)
            uploadsDone(activity, 3)
            // The back uploaded, but the front's refused upload left no path, so no save goes out.
            assertEquals(0, requests("/user/info/idCard/save"))

            // A refused save drops both paths.
            pickFromAlbum(activity, b.ivFront)
            TestSupport.waitUntil("refused save") { requests("/user/info/idCard/save") == 1 && !loading(activity) }
            assertEquals("身份证照片不存在，请重新上传", TestSupport.toast())
            refuse = "none"
            pickFromAlbum(activity, b.ivBack)
            // This back upload is the fifth, yet the save count stays at the refused one: the
            // refusal dropped both paths, so the front is missing again.
            uploadsDone(activity, 5)
            assertEquals(1, requests("/user/info/idCard/save"))

        } finally {
            // Resetting in finally leaves the handler passing every request, even when an
            // assertion above failed.
            refuse = "none"
        }
    }

    @Test
    fun refusedPermissionsLeadToTheSettingsPrompt() {
        val activity = open(expired, "expired")
        val b = activity.getBinding()!!
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val kv = MMKV.defaultMMKV()
        // Each call lifts the click guard, taps the front side and picks a method in the sheet.
        fun tap(method: Int) {
            activity.allowNextClick()
            b.ivFront.performClick()
            dialog().click(method)
        }
        // Answers the system's permission screen as the user would.
        fun answerPermission(granted: Boolean) {
            val asked = shadowOf(activity).nextStartedActivityForResult.intent
            // The requested names are read from the started intent; a grant is also applied to the
            // app so later permission checks see it.
            val names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
            if (granted) app.grantPermissions(*names)
            val result = IntArray(names.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", result))
            // Idling delivers the permission result to the screen before the test checks what it
            // stored.
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Album: the rationale, agreed to but refused by the system, then the settings prompt.
        tap(R.id.tv_photoAlbum)
        assertEquals("申请获取相册权限", dialog().text(R.id.tv_title))
        dialog().click(R.id.tv_confirm)
        answerPermission(false)
        // A refusal is stored in MMKV under the permission's name; the default true makes the
        // check fail if nothing was stored.
        assertFalse(kv.decodeBool("READ_MEDIA_IMAGES", true))
        tap(R.id.tv_photoAlbum)
        // Once refused, the album tap skips the rationale and shows the settings prompt.
        assertEquals("存储权限被拒绝，是否手动设置打开权限？", dialog().text(R.id.tv_content))
        dialog().click(R.id.tv_confirm)
        // (the permission screen asked before is among the started activities too)
        val settings = generateSequence { shadowOf(activity).nextStartedActivity }
            .first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        // The settings intent opens this app's details page by package name.
        assertEquals("package:" + activity.packageName, settings.dataString)

        // Camera: closing the rationale asks again next time; agreeing and granting opens the camera.
        tap(R.id.tv_takePicture)
        assertEquals("申请获取相机权限", dialog().text(R.id.tv_title))
        // Closing the rationale stores nothing, so the next tap shows it again.
        dialog().click(R.id.img_close)
        tap(R.id.tv_takePicture)
        assertEquals("申请获取相机权限", dialog().text(R.id.tv_title))
        dialog().click(R.id.tv_confirm)
        answerPermission(true)
        // The default false makes this check fail unless the grant was stored.
        assertTrue(kv.decodeBool("CAMERA", false))
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("${activity.packageName}.fileprovider", output.authority)
        // The output uri belongs to the app's file provider; writing the JPEG to that path under
        // cacheDir plays the camera app, so the result can carry no data.
        jpeg(File(activity.cacheDir, output.path!!.removePrefix("/cache/")))
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        uploadsDone(activity, 1)
        // A successful upload shows no toast.
        assertNull(TestSupport.toast())

        // "不同意" is remembered: the next tap goes to the settings prompt.
        app.denyPermissions(Manifest.permission.CAMERA)
        tap(R.id.tv_takePicture)
        // tv_cancel refuses the rationale, and that refusal is stored as false under CAMERA.
        dialog().click(R.id.tv_cancel)
        assertFalse(kv.decodeBool("CAMERA", true))
        tap(R.id.tv_takePicture)
        assertEquals("相机权限被拒绝，是否手动设置打开权限？", dialog().text(R.id.tv_content))
    }
}
