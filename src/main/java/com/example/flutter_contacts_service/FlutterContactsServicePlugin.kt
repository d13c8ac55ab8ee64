/*
 * Bridges a Flutter method channel to the Android contacts provider and the contacts app.
 * onMethodCall reads each call's arguments and then launches a coroutine on the main thread in the
 * plugin's scope. getCursor and its phone and email variants build cursors over the Data table,
 * getContactsFrom folds their rows into Contact objects, and addContact writes one batch of
 * inserts. Screens that need the activity go through ContactServiceDelegate, which holds one
 * pending result until onActivityResult or a failed start answers it. contentResolver and context
 * exist only between engine attach and detach, and delegate only while an activity is attached;
 * outside those windows the methods return null, false or 2.
 */
package com.example.flutter_contacts_service

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.BaseTypes
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.telephony.PhoneNumberUtils
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Helper extension to safely read an optional string column. */
private fun Cursor.getStringOrNull(columnIndex: Int): String? {
    // An index of -1, which getColumnIndex gives for a column absent from the projection, reads as
    // null instead of throwing, just like an SQL NULL.
    return if (columnIndex == -1 || isNull(columnIndex)) {
        null
    } else {
        getString(columnIndex)
    }
}

/**
 * Contacts plugin on the "flutter_contacts_service" channel: reads and adds contacts through the
 * contacts provider and opens the contacts app's form, editor and picker for the activity.
 */
class FlutterContactsServicePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Null until the engine attaches and after it detaches; while it is null the query methods
     * return null and addContact returns false.
     */
    var contentResolver: ContentResolver? = null
    /**
     * Set only while an activity is attached; the methods that open contact screens answer 2 when
     * it is null.
     */
    var delegate: ContactServiceDelegate? = null
    private var context: Context? = null
    private var channel: MethodChannel? = null
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * A SupervisorJob keeps one failed call's coroutine from cancelling the others; cancelChildren
     * on detach stops running calls but leaves the job active, so a later attach can launch again.
     */
    private val job = SupervisorJob()
    /**
     * With the Main dispatcher, coroutines start on the main thread, where replies are sent and
     * activities started; blocking work has to switch with withContext, as the addContact branch
     * does.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        contentResolver = binding.applicationContext.contentResolver
        // Registering this as handler is what routes channel calls to onMethodCall;
        // onDetachedFromEngine unregisters it first.
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        contentResolver = null
        context = null
        job.cancelChildren()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        // The delegate must be registered as an activity result listener, or onActivityResult
        // would never see the contacts app's answer.
        delegate = ContactServiceDelegate(binding.activity).also { binding.addActivityResultListener(it) }
    }

    override fun onDetachedFromActivity() {
        // The listener is removed from the same binding it was added to, before both references
        // are dropped.
        delegate?.let { activityBinding?.removeActivityResultListener(it) }
        activityBinding = null
        delegate = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Captured as plugin because inside scope.launch, this refers to the coroutine scope.
        val plugin = this
        // Arguments are read before the coroutine starts, so a malformed one fails the call itself.
        when (call.method) {
            "getContacts" -> scope.launch { sendContactsFromCall(result, plugin, call) }
            "getContactsForPhone", "getContactsForEmail" -> {
                // A missing query becomes the empty string rather than null.
                val query = call.argument<String>("query") ?: ""
                val withThumbnails = call.flag("withThumbnails")
                val photoHighResolution = call.flag("photoHighResolution")
                val orderByGivenName = call.flag("orderByGivenName")
                val localizedLabels = call.flag("androidLocalizedLabels")
                scope.launch {
                    // One branch serves both methods; call.method picks the phone or email search
                    // and is passed on as well.
                    if (call.method == "getContactsForPhone") {
                        sendContactsForPhone(result, plugin, call.method, query, withThumbnails,
                            photoHighResolution, orderByGivenName, localizedLabels)
                    } else {
                        sendContactsForEmail(result, plugin, call.method, query, withThumbnails,
                            photoHighResolution, orderByGivenName, localizedLabels)
                    }
                }
            }
            "getAvatar" -> {
                val contact = call.contact()
                val highRes = call.flag("photoHighResolution")
                scope.launch { sendAvatar(result, plugin, contact, highRes) }
            }
            "addContact" -> {
                val contact = call.contact()
                scope.launch {
                    try {
                        // The insert runs on the IO dispatcher, and the reply is sent after
                        // withContext returns, back on the main thread; any exception becomes an
                        // "ERROR" reply with its message.
                        result.success(withContext(Dispatchers.IO) { addContactAsync(plugin, contact) })
                    } catch (e: Exception) {
                        result.error("ERROR", e.message, null)
                    }
                }
            }
            "openContactForm" -> scope.launch { openContactForm(call, result, plugin) }
            "openExistingContact" -> scope.launch { openExistingContact(call, result, plugin) }
            "openDeviceContactPicker" -> scope.launch { pickDeviceContact(call, result, plugin) }
            else -> result.notImplemented()
        }
    }

    /**
     * A missing or null argument counts as false.
     */
    private fun MethodCall.flag(key: String): Boolean = argument<Boolean>(key) == true

    /**
     * A missing contact map yields Contact.fromMap of an empty map rather than an error.
     */
    private fun MethodCall.contact(): Contact =
        Contact.fromMap(argument<HashMap<String, Any>>("contact") ?: HashMap())

    /**
     * Passes the method name and flags unchanged to buildContactMaps, together with this plugin.
     */
    suspend fun getContactsImpl(
        method: String,
        query: String?,
        withThumbnails: Boolean,
        photoHighResolution: Boolean,
        orderByGivenName: Boolean,
        localizedLabels: Boolean,
    ): List<Map<String, Any?>> = buildContactMaps(
        plugin = this,
        callMethod = method,
        query = query,
        localizedLabels = localizedLabels,
        withThumbnails = withThumbnails,
        orderByGivenName = orderByGivenName,
        photoHighResolution = photoHighResolution,
    )

    /** Name, phone and email rows of all contacts, of those whose name holds the query, or of one contact. */
    fun getCursor(query: String?, contactId: String?): Cursor? {
        // The three placeholders are filled from MIMETYPES, so only name, phone and email rows
        // come back.
        var selection = "${Data.MIMETYPE} IN (?, ?, ?)"
        val args = MIMETYPES.toMutableList()
        if (query != null) {
            // With % on both sides, LIKE matches the query anywhere in the display name, so "an"
            // matches "Anna" and "Dan"; a % or _ in the query also acts as a wildcard.
            selection += " AND ${Data.DISPLAY_NAME} LIKE ?"
            args += "%$query%"
        }
        if (contactId != null) {
            selection += " AND ${Data.CONTACT_ID} = ?"
            args += contactId
        }
        // Placeholders and args stay in step: for query "an" and no id, args are the three MIME
        // types followed by "%an%". Rows come sorted by display name.
        return contentResolver?.query(Data.CONTENT_URI, PROJECTION, selection, args.toTypedArray(), SORT_ORDER)
    }

    /** The rows of the contacts that have a number matching the phone, formatting aside. */
    @Suppress("DEPRECATION")
    fun getCursorForPhone(phone: String): Cursor? {
        // Reads every phone row's contact id and number, because PhoneNumberUtils.compare decides
        // the match rather than SQL, so a number stored with other formatting can still match.
        val ids = contentResolver?.query(
            Data.CONTENT_URI, arrayOf(Data.CONTACT_ID, Phone.NUMBER),
            "${Data.MIMETYPE} = ?", arrayOf(Phone.CONTENT_ITEM_TYPE), null,
        )?.use { c ->
            buildSet {
                while (c.moveToNext()) {
                    if (PhoneNumberUtils.compare(c.getStringOrNull(1), phone)) {
                        c.getStringOrNull(0)?.let { add(it) }
                    }
                }
            }
        }
        // No match or no resolver gives a null or empty set, and so a null cursor.
        return getCursorForContacts(ids)
    }

    /** The rows of the contacts that have the email address, case aside. */
    fun getCursorForEmail(email: String): Cursor? {
        // Equality with COLLATE NOCASE in SQLite folds only ASCII letters, so an address that
        // differs just in ASCII case still matches.
        val ids = contentResolver?.query(
            Data.CONTENT_URI, arrayOf(Data.CONTACT_ID),
            "${Data.MIMETYPE} = ? AND ${Email.ADDRESS} = ? COLLATE NOCASE", arrayOf(Email.CONTENT_ITEM_TYPE, email), null,
        )?.use { c ->
            buildSet { while (c.moveToNext()) c.getStringOrNull(0)?.let { add(it) } }
        }
        return getCursorForContacts(ids)
    }

    private fun getCursorForContacts(ids: Set<String>?): Cursor? {
        // Returns before querying, so an empty set never builds an empty IN () list.
        if (ids.isNullOrEmpty()) return null
        // One placeholder per id: ids {"4", "9"} give IN (?, ?), with args being the three MIME
        // types followed by "4" and "9" in set order.
        return contentResolver?.query(
            Data.CONTENT_URI, PROJECTION,
            "${Data.MIMETYPE} IN (?, ?, ?) AND ${Data.CONTACT_ID} IN (${ids.joinToString { "?" }})",
            (MIMETYPES + ids).toTypedArray(), SORT_ORDER,
        )
    }

    /** Joins the data rows into contacts, one for each contact id, in the cursor's order. */
    fun getContactsFrom(cursor: Cursor?, localizedLabels: Boolean): List<Contact> {
        // A LinkedHashMap keeps contacts in first-seen order, which follows SORT_ORDER when the
        // cursor comes from the queries above.
        val contacts = LinkedHashMap<String, Contact>()
        // Without resources, labels come from the fixed English tables through labelOf.
        val resources = if (localizedLabels) context?.resources else null
        // use closes the cursor, so the caller must not read it afterwards.
        cursor?.use { c ->
            while (c.moveToNext()) {
                // Rows without a contact id are skipped.
                val id = c.getStringOrNull(c.getColumnIndex(Data.CONTACT_ID)) ?: continue
                // All rows with the same id merge into one contact: name, phone and email rows for
                // id 4 build a single Contact, with phones and emails appended in row order.
                val contact = contacts.getOrPut(id) { Contact(id) }
                // A null display name keeps the value taken from an earlier row.
                contact.displayName = c.getStringOrNull(c.getColumnIndex(Data.DISPLAY_NAME)) ?: contact.displayName
                // Phone and email rows keep type and label in the same columns.
                val type = c.getStringOrNull(c.getColumnIndex(Phone.TYPE))?.toIntOrNull() ?: BaseTypes.TYPE_CUSTOM
                // Phone.TYPE and Phone.LABEL are the DATA2 and DATA3 columns. On a name row DATA2
                // holds the given name, so the type parse falls back to TYPE_CUSTOM, but neither
                // value is used there.
                val label = c.getStringOrNull(c.getColumnIndex(Phone.LABEL))
                // Rows of any other MIME type are ignored.
                when (c.getStringOrNull(c.getColumnIndex(Data.MIMETYPE))) {
                    StructuredName.CONTENT_ITEM_TYPE -> {
                        // The structured-name columns are aliases of DATA2 to DATA6, all of which
                        // are in PROJECTION.
                        contact.givenName = c.getStringOrNull(c.getColumnIndex(StructuredName.GIVEN_NAME))
                        contact.middleName = c.getStringOrNull(c.getColumnIndex(StructuredName.MIDDLE_NAME))
                        contact.familyName = c.getStringOrNull(c.getColumnIndex(StructuredName.FAMILY_NAME))
                        contact.prefix = c.getStringOrNull(c.getColumnIndex(StructuredName.PREFIX))
                        contact.suffix = c.getStringOrNull(c.getColumnIndex(StructuredName.SUFFIX))
                    }
                    // With resources, the platform's localized label is used; otherwise labelOf
                    // maps the type through PHONE_LABELS.
                    Phone.CONTENT_ITEM_TYPE -> contact.phones += Item(
                        resources?.let { Phone.getTypeLabel(it, type, label).toString() } ?: labelOf(PHONE_LABELS, type, label),
                        c.getStringOrNull(c.getColumnIndex(Phone.NUMBER)),
                    )
                    Email.CONTENT_ITEM_TYPE -> contact.emails += Item(
                        resources?.let { Email.getTypeLabel(it, type, label).toString() } ?: labelOf(EMAIL_LABELS, type, label),
                        c.getStringOrNull(c.getColumnIndex(Email.ADDRESS)),
                    )
                }
            }
        }
        return contacts.values.toList()
    }

    /**
     * A known type maps to its table name, and a custom type keeps its own label. Anything else
     * reads as "other", including types missing from the table such as Phone.TYPE_OTHER and a
     * custom type without a label.
     */
    private fun labelOf(labels: Map<Int, String>, type: Int, label: String?): String =
        labels[type] ?: if (type == BaseTypes.TYPE_CUSTOM && label != null) label else "other"

    /**
     * Delegates to loadContactPhotoBytes with its arguments reordered; the resolver is the one
     * passed in, not this plugin's field.
     */
    suspend fun loadContactPhoto(
        identifier: String?,
        photoHighResolution: Boolean,
        contentResolver: ContentResolver?,
    ): ByteArray? = loadContactPhotoBytes(identifier, contentResolver, photoHighResolution)

    /** Inserts the contact as a new raw contact with its name, phones, emails and photo. */
    fun addContact(contact: Contact): Boolean {
        // Without a resolver, nothing is inserted and false is returned.
        val resolver = contentResolver ?: return false
        // Operation 0 creates the raw contact with no account, and every later data row points at
        // its id by back reference.
        val ops = arrayListOf(
            ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build(),
            newDataInsert(StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, contact.displayName)
                .withValue(StructuredName.GIVEN_NAME, contact.givenName)
                .withValue(StructuredName.MIDDLE_NAME, contact.middleName)
                .withValue(StructuredName.FAMILY_NAME, contact.familyName)
                .withValue(StructuredName.PREFIX, contact.prefix)
                .withValue(StructuredName.SUFFIX, contact.suffix)
                .build(),
        )
        // Adds one row per phone and per email, in list order.
        contact.phones.forEach { ops += newLabelledInsert(Phone.CONTENT_ITEM_TYPE, PHONE_LABELS, Phone.TYPE_OTHER, it) }
        contact.emails.forEach { ops += newLabelledInsert(Email.CONTENT_ITEM_TYPE, EMAIL_LABELS, Email.TYPE_OTHER, it) }
        // A null avatar adds no photo row; otherwise the bytes go into Photo.PHOTO as given.
        contact.avatar?.let {
            ops += newDataInsert(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, it).build()
        }
        // A failure in applyBatch is logged and reported as false, not thrown.
        return try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops)
            true
        } catch (e: Exception) {
            Log.e("flutter_contacts", "Error adding contact: ${e.message}")
            false
        }
    }

    /**
     * The back reference to index 0 takes the raw contact id from the result of operation 0, so
     * this builder is only valid after that insert in the same batch.
     */
    private fun newDataInsert(mimetype: String): ContentProviderOperation.Builder =
        ContentProviderOperation.newInsert(Data.CONTENT_URI)
            .withValueBackReference(Data.RAW_CONTACT_ID, 0)
            .withValue(Data.MIMETYPE, mimetype)

    /** A phone or email row (same columns); a label that names no type is kept as a custom label. */
    private fun newLabelledInsert(mimetype: String, labels: Map<Int, String>, other: Int, item: Item): ContentProviderOperation {
        // The reverse lookup is case-sensitive: "mobile" gives Phone.TYPE_MOBILE, while null or
        // "other" gives the other type. Any other text, such as "gym" or "Mobile", gives
        // TYPE_CUSTOM.
        val type = labels.entries.firstOrNull { it.value == item.label }?.key
            ?: if (item.label == null || item.label == "other") other else BaseTypes.TYPE_CUSTOM
        // The label column is filled only for custom types, so rows of known types carry no label
        // text.
        return newDataInsert(mimetype)
            .withValue(Phone.NUMBER, item.value)
            .withValue(Phone.TYPE, type)
            .withValue(Phone.LABEL, if (type == BaseTypes.TYPE_CUSTOM) item.label else null)
            .build()
    }

    /** Opens the contacts app's picker; the picked contact answers the call. */
    fun openDeviceContactPicker(result: MethodChannel.Result, localizedLabels: Boolean) {
        // With no attached activity, the call is answered with 2 at once and nothing opens.
        val delegate = delegate ?: return result.success(2)
        // The result and flag are stored before starting, because a failed start answers the
        // stored result immediately.
        delegate.updateResult(result)
        delegate.updateLocalizedLabels(localizedLabels)
        delegate.startForResult(Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI), REQUEST_PICK_CONTACT)
    }

    /** Opens the contacts app's editor on the contact; the saved contact answers the call. */
    fun updateExistingContact(result: MethodChannel.Result, localizedLabels: Boolean, contact: Contact) {
        val delegate = delegate ?: return result.success(2)
        // A null or non-numeric identifier throws here, before the result is stored, and the
        // caller turns it into an error reply.
        val id = requireNotNull(contact.identifier) { "contact has no identifier" }.toLong()
        // The URI appends the contact id to Contacts.CONTENT_URI, for example 42. The extra asks
        // the editor to return after saving.
        val intent = Intent(Intent.ACTION_EDIT)
            .setDataAndType(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), Contacts.CONTENT_ITEM_TYPE)
            .putExtra(EXTRA_FINISH_ON_SAVE, true)
        delegate.updateResult(result)
        delegate.updateLocalizedLabels(localizedLabels)
        delegate.startForResult(intent, REQUEST_EDIT_CONTACT)
    }

    /**
     * Keeps the pending call while the contacts app is open and answers it with what comes back:
     * the contact as a list of maps, 1 when none comes back, 2 when nothing can open the screen.
     */
    inner class ContactServiceDelegate(private val activity: Activity) : PluginRegistry.ActivityResultListener {
        var useLocalizedLabels: Boolean = false
            private set
        /**
         * Only one call can wait at a time; each screen opened replaces the stored result.
         */
        private var result: MethodChannel.Result? = null

        fun updateResult(result: MethodChannel.Result) {
            this.result = result
        }

        fun updateLocalizedLabels(localizedLabels: Boolean) {
            useLocalizedLabels = localizedLabels
        }

        fun openContactForm() {
            // Uses the same finish-on-save extra as the editor, so the form returns to this app
            // once the contact is saved.
            val intent = Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI).putExtra(EXTRA_FINISH_ON_SAVE, true)
            startForResult(intent, REQUEST_OPEN_CONTACT_FORM)
        }

        @Suppress("DEPRECATION")
        fun startForResult(intent: Intent, requestCode: Int) {
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (e: ActivityNotFoundException) {
                // When no app handles the intent, the waiting call gets 2.
                finishWithResult(2)
            }
        }

        fun finishWithResult(result: Any?) {
            // Clearing after replying means a second answer for the same request is dropped rather
            // than sent.
            this.result?.success(result)
            this.result = null
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            // Codes from other plugins are left to their own listeners by returning false.
            if (requestCode != REQUEST_OPEN_CONTACT_FORM && requestCode != REQUEST_EDIT_CONTACT &&
                requestCode != REQUEST_PICK_CONTACT
            ) return false
            // The contact id is the last path segment of the returned URI, for example "42" from a
            // URI ending in /42.
            val id = data?.data?.lastPathSegment
            if (resultCode == Activity.RESULT_OK && id != null) {
                // Loading the contact is handed to handleContactPickResult in a new coroutine,
                // along with this delegate, which still holds the pending result.
                scope.launch { handleContactPickResult(this@FlutterContactsServicePlugin, id, this@ContactServiceDelegate) }
            } else {
                // If the screen was cancelled, failed or returned no URI, the call gets 1.
                finishWithResult(1)
            }
            return true
        }
    }

    companion object {
        const val CHANNEL = "flutter_contacts_service"
        /**
         * Distinct codes identify the three screens in onActivityResult.
         */
        private const val REQUEST_OPEN_CONTACT_FORM = 7001
        private const val REQUEST_EDIT_CONTACT = 7002
        private const val REQUEST_PICK_CONTACT = 7003
        private const val EXTRA_FINISH_ON_SAVE = "finishActivityOnSaveCompleted"
        private val MIMETYPES = listOf(StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE)
        /**
         * DATA1 to DATA6 cover every column that getContactsFrom reads for names, phones and
         * emails.
         */
        private val PROJECTION = arrayOf(
            Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE,
            Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6,
        )
        private const val SORT_ORDER = "${Data.DISPLAY_NAME} ASC"
        /**
         * Used to name types when reading and, in reverse, to pick types when writing; types
         * absent here read back as "other".
         */
        private val PHONE_LABELS = mapOf(
            Phone.TYPE_HOME to "home", Phone.TYPE_MOBILE to "mobile", Phone.TYPE_WORK to "work",
            Phone.TYPE_FAX_WORK to "fax work", Phone.TYPE_FAX_HOME to "fax home", Phone.TYPE_MAIN to "main",
            Phone.TYPE_COMPANY_MAIN to "company", Phone.TYPE_PAGER to "pager",
        )
        private val EMAIL_LABELS = mapOf(Email.TYPE_HOME to "home", Email.TYPE_WORK to "work", Email.TYPE_MOBILE to "mobile")
    }
}
