/*
 * Exercises the contacts plug-in on the flutter_contacts_service channel of
 * InteractWithFlutterActivity. FakeContactsProvider is registered under the contacts authority
 * before the activity is built. person() writes raw contacts and typed data rows straight into
 * that provider. The tests then check what the plug-in's methods read back: listing, filtering and
 * ordering, lookup by phone or email, avatars, and inserting. They also cover the three flows that
 * start a contacts screen and answer once its result is fed back. send() returns a reply that may
 * still be pending; call() also waits until it is done.
 */
package com.weldatix.app.jjyong.contacts

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.os.Looper.getMainLooper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import com.weldatix.app.jjyong.BackendTest
import com.weldatix.app.jjyong.InteractWithFlutterActivity
import com.weldatix.app.jjyong.TestSupport
import io.flutter.plugin.common.Reply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class ContactsPluginTest : BackendTest() {
    private lateinit var activity: InteractWithFlutterActivity

    @Before
    fun setUp() {
        // It is registered before the activity exists, so every contacts URI the plug-in resolves
        // reaches this provider.
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        activity = Robolectric.buildActivity(InteractWithFlutterActivity::class.java).setup().get()
    }

    /** Dart calling the plug-in: the reply as the main looper has left it. */
    private fun send(method: String, args: Any? = null): Reply =
        activity.flutterEngine!!.dartExecutor.send("flutter_contacts_service", method, args)
            .also { shadowOf(getMainLooper()).idle() }

    private fun call(method: String, args: Any? = null): Reply =
        send(method, args).also { r -> TestSupport.waitUntil(method) { r.isDone } }

    /**
     * Results are lists of maps keyed by the Dart side's contact fields. This unchecked cast is
     * why the class suppresses the warning.
     */
    private fun contacts(r: Reply) = r.result as List<Map<String, Any?>>
    private fun names(r: Reply) = contacts(r).map { it["displayName"] }
    /**
     * Phones and emails are compared as maps of label and value.
     */
    private fun item(label: String, value: String) = mapOf("label" to label, "value" to value)

    /** A contact in the provider: name row, a mobile phone, an email with a custom label, a photo. */
    private fun person(name: String, given: String, phone: String? = null, email: String? = null, photo: Boolean = false): Long {
        val resolver = activity.contentResolver
        // The raw contact's row id owns the data rows and, through the provider's view, also
        // serves as the contact id.
        val id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, ContentValues())!!)
        fun row(mimetype: String, vararg values: Pair<String, Any>) = resolver.insert(Data.CONTENT_URI, ContentValues().apply {
            put(Data.RAW_CONTACT_ID, id)
            put(Data.MIMETYPE, mimetype)
            // Byte arrays stay blobs; everything else, including integer type codes, is stored as
            // text.
            values.forEach { (k, v) -> if (v is ByteArray) put(k, v) else put(k, v.toString()) }
        })
        row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to name, StructuredName.GIVEN_NAME to given)
        phone?.let { row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to it, Phone.TYPE to Phone.TYPE_MOBILE) }
        // The custom type plus its label is what comes back later as the label school.
        email?.let { row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to it, Email.TYPE to Email.TYPE_CUSTOM, Email.LABEL to "school") }
        if (photo) {
            // A 4 by 4 PNG gives a non-empty photo blob for the avatar checks.
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
            row(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO to png.toByteArray())
        }
        return id
    }

    private fun seed() {
        // The three contacts cover three cases: phone only, phone and email and photo, and email
        // only.
        person("Wang Xiao", "Xiao", phone = "010 6552 9988")
        person("Li Ming", "Ming", phone = "13800138000", email = "li@example.com", photo = true)
        person("Zhao Lei", "Lei", email = "zhao@example.com")
    }

    @Test
    fun getContactsListsFiltersAndOrdersTheProvidersContacts() {
        seed()
        // With thumbnails, every contact carries an avatar entry, which is an empty array when the
        // contact has no photo.
        val all = call("getContacts", mapOf("withThumbnails" to true))
        // The default order is by display name.
        assertEquals(listOf("Li Ming", "Wang Xiao", "Zhao Lei"), names(all))
        val li = contacts(all)[0]
        assertEquals("Ming", li["givenName"])
        assertEquals(listOf(item("mobile", "13800138000")), li["phones"])
        assertEquals(listOf(item("school", "li@example.com")), li["emails"])
        assertTrue((li["avatar"] as ByteArray).isNotEmpty())
        assertEquals(0, (contacts(all)[1]["avatar"] as ByteArray).size)

        // The query matches anywhere in the display name, so "ng" keeps two of the three contacts.
        assertEquals(listOf("Li Ming", "Wang Xiao"), names(call("getContacts", mapOf("query" to "ng"))))
        // Ordering by given name, rather than display name, changes the order.
        assertEquals(listOf("Zhao Lei", "Li Ming", "Wang Xiao"), names(call("getContacts", mapOf("orderByGivenName" to true))))
        val localized = contacts(call("getContacts", mapOf("query" to "Li", "androidLocalizedLabels" to true)))
        // Localized labels turn the mobile type into the platform's display label instead of the
        // lowercase key.
        assertEquals(listOf(item("Mobile", "13800138000")), localized.single()["phones"])
    }

    @Test
    fun phoneEmailAndAvatarLookupsFindTheMatchingContact() {
        seed()
        // A query written with dashes still matches the stored digits.
        assertEquals(listOf("Li Ming"), names(call("getContactsForPhone", mapOf("query" to "138-0013-8000"))))
        // Email lookup ignores letter case.
        assertEquals(listOf("Zhao Lei"), names(call("getContactsForEmail", mapOf("query" to "ZHAO@example.com"))))
        // A lookup with no match answers an empty list, not null and not an error.
        assertEquals(emptyList<Any>(), call("getContactsForEmail", mapOf("query" to "nobody@example.com")).result)

        val li = contacts(call("getContacts", mapOf("query" to "Li Ming"))).single()
        // The avatar lookup is given the whole contact map that getContacts returned.
        val avatar = call("getAvatar", mapOf("contact" to li, "photoHighResolution" to true))
        assertTrue((avatar.result as ByteArray).isNotEmpty())
        // A contact without a photo answers success with a null result.
        val none = call("getAvatar", mapOf("contact" to mapOf("identifier" to "${person("Sun Yu", "Yu")}")))
        assertEquals(Reply.Status.SUCCESS, none.status)
        assertNull(none.result)
    }

    @Test
    fun addContactStoresRowsThatGetContactsReturns() {
        // One label is a standard phone type and one is not, so both storage paths are tested.
        val phones = listOf(item("work", "010 8888 0000"), item("boss", "13900000000"))
        val contact = mapOf("displayName" to "Qian Fang", "givenName" to "Fang", "familyName" to "Qian",
            "phones" to phones, "emails" to listOf(item("home", "qian@example.com")))
        assertEquals(true, call("addContact", mapOf("contact" to contact)).result)

        // Reads the stored phone rows directly, in insertion order, to see how their labels were
        // saved.
        activity.contentResolver.query(Data.CONTENT_URI, arrayOf(Phone.TYPE, Phone.LABEL), "${Data.MIMETYPE} = ?",
            arrayOf(Phone.CONTENT_ITEM_TYPE), null)!!.use { c ->
            assertTrue(c.moveToNext())
            // A known label is saved as its type code with no label text. An unknown label is
            // saved as the custom type with the text kept.
            assertEquals(Phone.TYPE_WORK to null, c.getInt(0) to c.getString(1))
            assertTrue(c.moveToNext())
            assertEquals(Phone.TYPE_CUSTOM to "boss", c.getInt(0) to c.getString(1))
        }
        // Reading the contact back yields the original labels, so the mapping round-trips.
        val stored = contacts(call("getContacts")).single()
        assertEquals("Qian", stored["familyName"])
        assertEquals(phones, stored["phones"])
        assertEquals(listOf(item("home", "qian@example.com")), stored["emails"])
    }

    /** The contacts app answers the started intent; the pending call gets what comes back. */
    private fun answer(reply: Reply, intent: Intent, resultCode: Int, data: Intent?) {
        assertFalse(reply.isDone)
        // Delivers the result as if the started contacts screen had returned.
        shadowOf(activity).receiveResult(intent, resultCode, data)
        TestSupport.waitUntil("the result") { reply.isDone }
    }

    /**
     * The data URI ends in the chosen contact's id.
     */
    private fun picked(id: Long) = Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id))

    @Test
    fun openContactFormAnswersWithTheSavedContactOrOne() {
        val reply = send("openContactForm")
        // The call starts an insert screen on the contacts URI and waits for its result.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals(Contacts.CONTENT_URI, intent.data)
        // On success the reply is the contact that the returned URI points to, with its phones.
        answer(reply, intent, Activity.RESULT_OK, picked(person("Sun Yu", "Yu", phone = "13700000000")))
        assertEquals(listOf("Sun Yu"), names(reply))
        assertEquals(listOf(item("mobile", "13700000000")), contacts(reply)[0]["phones"])

        val cancelled = send("openContactForm")
        answer(cancelled, shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled form answers the number 1 instead of a contact list.
        assertEquals(1, cancelled.result)
    }

    @Test
    fun openExistingContactEditsItAndAnswersWithTheSavedContact() {
        val id = person("Sun Yu", "Yu")
        val reply = send("openExistingContact", mapOf("contact" to mapOf("identifier" to "$id")))
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_EDIT, intent.action)
        // The edit intent targets the contact URI built from the given identifier.
        assertEquals(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), intent.data)
        answer(reply, intent, Activity.RESULT_OK, picked(id))
        assertEquals(listOf("Sun Yu"), names(reply))

        // Without an identifier, the call fails with code ERROR instead of starting a screen.
        val noId = call("openExistingContact", mapOf("contact" to mapOf("displayName" to "Sun Yu")))
        assertEquals("ERROR", noId.errorCode)
    }

    @Test
    fun openDeviceContactPickerAnswersWithThePickedContactOrTwoWithoutAContactsApp() {
        seed()
        // Options sent with the picker call, here localized labels, apply to the contact that is
        // picked.
        val reply = send("openDeviceContactPicker", mapOf("androidLocalizedLabels" to true))
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, intent.action)
        assertEquals(Contacts.CONTENT_URI, intent.data)
        val li = contacts(call("getContacts", mapOf("query" to "Li Ming"))).single()
        // The identifier string from getContacts is the contact id used to build the picked URI.
        answer(reply, intent, Activity.RESULT_OK, picked((li["identifier"] as String).toLong()))
        assertEquals(listOf(item("Mobile", "13800138000")), contacts(reply).single()["phones"])

        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
        // picker then answers 2.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals(2, send("openDeviceContactPicker").result)
    }
}
