/*
 * Drives the real app inside Robolectric as the Dart side and the device would, and prints
 * everything observable. run first prepares the device in device(), launches the launcher
 * activity, seeds contacts and then walks the parsed calls. Each entry is either a user step
 * handled by act or a channel call sent through the engine's DartExecutor. After every entry,
 * settle pumps the main looper and acts as the system: show turns started intents into screens,
 * permission requests are answered, close removes finished screens, web completes page loads, and
 * toasts, token changes and SMS codes are printed. These helpers share state: the screens stack,
 * whose last element is in front, the pending outside intent that @back and @pick consume, and the
 * bookkeeping of replies and printed replies.
 */
package com.weldatix.app.jjyong

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.Signature
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.android.apksig.ApkSigner
import com.example.flutter_contacts_service.FlutterContactsServicePlugin
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.weldatix.app.jjyong.contacts.FakeContactsProvider
import com.tencent.mmkv.MMKV
import com.weldatix.app.jjyong.utils.AppManager
import com.weldatix.app.jjyong.lists.LoadedWebView
import com.weldatix.app.jjyong.utils.Constants
import com.weldatix.app.jjyong.views.SwitchView
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.Reply
import liveness.LivenessFrames
import liveness.LivenessServer
import okhttp3.tls.HeldCertificate
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * The start: plays the Dart side of the app and no more. Run alone:
 *
 *     mvn -q test -Dtest=Start -Dstart.calls='getAndroidJson;openPage_login;openPage_protocolList={"productNo":"P1001"}'
 *
 * start.calls: calls on channel jjyProject.android_native, in order, separated by ";". `method` sends no argument;
 * `method=VALUE` sends VALUE read as JSON (an object arrives as a Map, an array as a List, "text" as a String),
 * or as a plain string when it is no JSON; `method:TEXT` sends TEXT as a plain string, as is (for a String that
 * holds JSON, as openPage_compulsoryReading takes); a JSON string "@FILE" is sent as the bytes of FILE (a byte
 * array prints as <N bytes>). openPage_livingBody with no argument gets a biz token from
 * the liveness server's replacement. `CHANNEL#method` calls another channel the engine's plug-ins registered (the
 * contacts plug-in's: flutter_contacts_service#getContacts). Steps of the user and the device on the screen in
 * front: `@tap TEXT` (the first shown view whose text, hint, description or id's name is TEXT; the touch goes to
 * it or the first clickable view above it), `@type FIELD=TEXT` (the shown EditText whose hint or id's name is
 * FIELD; `{sms}` in TEXT is the last SMS code sent), `@back` (an app outside that the app opened closes first),
 * `@pick FILE` (the album or the camera the app last opened answers with the image FILE), `@pick NAME` (the
 * contacts app answers with the device's contact NAME; its form saves a new contact NAME).
 * Other settings: start.androidJson (the launch intent's androidJson extra),
 * start.refuse (permissions the user refuses, comma-separated; REQUEST_INSTALL_PACKAGES too), start.location
 * (the device's fix, "lat,lng"), start.place (the geocoder's place for it, "PROVINCE,CITY,DISTRICT,ADDRESS"),
 * start.line (a SIM line number, for one-click sign-in), start.user (the phone of a seed user signed in earlier,
 * as the login screen leaves it), start.contacts (a JSON array of contacts, in the contacts plug-in's form, that
 * the phone already holds), start.quiet (ms a screen must stay unchanged before a call with no reply is left,
 * default 3000), start.wait (ms at most a call, default 60000).
 * It starts the backend's replacement and the liveness server's, launches the app through the manifest's launcher
 * and prints each reply (an earlier call's after the step that brought it), each call native code made towards
 * Dart, each SMS code sent, the sign-in token as it is stored or cleared, and the screen then in front. The
 * installed app's signer and the backend's update package (the build's target/resources.ap_ signed with a key
 * made for the run) match.
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@Config(shadows = [LoadedWebView::class, Start.PlaceGeocoder::class])
class Start {
    companion object {
        /**
         * Because the property is lazy, the system property is read once, on first use; an unset
         * property gives an empty list, and run then does nothing.
         */
        private val calls: List<Pair<String, Any?>> by lazy { parse(System.getProperty("start.calls").orEmpty()) }

        @JvmStatic
        @BeforeClass
        fun servers() {
            // This runs once for the class, and only when calls were given, so a run without calls
            // starts no server.
            if (calls.isNotEmpty()) LivenessServer.start()
        }

        /** Launches the app as the launcher does: the manifest's MAIN/LAUNCHER activity, set up and shown. */
        fun launchApp(androidJson: String?): ActivityController<Activity> {
            val app = RuntimeEnvironment.getApplication()
            // The launcher activity is resolved through the package manager from the manifest's
            // MAIN/LAUNCHER filter; first() throws when no such activity is declared.
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val found = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
            val intent = Intent(main).setClassName(found.packageName, found.name)
            if (androidJson != null) intent.putExtra("androidJson", androidJson)
            @Suppress("UNCHECKED_CAST")
            return Robolectric.buildActivity(Class.forName(found.name) as Class<Activity>, intent).setup()
        }

        /** "m1;m2=JSON;m3:text": split at the ";" outside JSON brackets and quotes. */
        fun parse(text: String): List<Pair<String, Any?>> {
            val parts = ArrayList<String>()
            // The bracket depth counts open { and [ outside quotes, and a separator splits only at
            // depth 0.
            var depth = 0
            var quoted = false
            var from = 0
            text.forEachIndexed { i, c ->
                when {
                    // A quote preceded by a backslash is escaped text and does not toggle the
                    // quoted state.
                    c == '"' && (i == 0 || text[i - 1] != '\\') -> quoted = !quoted
                    quoted -> {}
                    c == '{' || c == '[' -> depth++
                    c == '}' || c == ']' -> depth--
                    (c == ';' || c == '\n') && depth == 0 -> { parts.add(text.substring(from, i)); from = i + 1 }
                }
            }
            // The text after the last separator is the final part, and blank parts are dropped
            // below.
            parts.add(text.substring(from))
            return parts.map { it.trim() }.filter { it.isNotEmpty() }.map { part ->
                val cut = part.indexOfFirst { it == '=' || it == ':' }
                when {
                    // A step starting with @ keeps its whole text as the method, including the '='
                    // in @type FIELD=TEXT, and has no argument.
                    cut < 0 || part.startsWith("@") -> part to null
                    // After ':' the text is sent exactly as given, never parsed as JSON.
                    part[cut] == ':' -> part.substring(0, cut) to part.substring(cut + 1)
                    else -> part.substring(0, cut) to value(part.substring(cut + 1))
                }
            }
        }

        /**
         * Text that the JSON parser rejects is sent as the string it is.
         */
        private fun value(text: String): Any? =
            try { decode(JsonParser.parseString(text)) } catch (e: Exception) { text }

        /** JSON as Flutter's codec hands it to native code: Map, List, String, Integer/Long/Double, Boolean. */
        private fun decode(e: JsonElement): Any? = when {
            e.isJsonNull -> null
            // The LinkedHashMap keeps the JSON key order in the Map that is sent and printed.
            e.isJsonObject -> e.asJsonObject.entrySet().associateTo(LinkedHashMap()) { it.key to decode(it.value) }
            e.isJsonArray -> e.asJsonArray.mapTo(ArrayList()) { decode(it) }
            e.asJsonPrimitive.isBoolean -> e.asBoolean
            // Each number takes the narrowest type that holds it: 5 gives an Int, 3000000000 a
            // Long and 1.5 a Double.
            e.asJsonPrimitive.isNumber -> e.asString.let { it.toIntOrNull() ?: it.toLongOrNull() ?: it.toDouble() }
            // "@FILE": the bytes of FILE, as Dart's Uint8List arrives.
            else -> e.asString.let { if (it.startsWith("@") && File(it.drop(1)).isFile) File(it.drop(1)).readBytes() else it }
        }

        /** A value, reply or call towards Dart as printed, a byte array as <N bytes>. */
        private fun shown(x: Any?): String = when (x) {
            is ByteArray -> "<${x.size} bytes>"
            is Map<*, *> -> x.entries.joinToString(", ", "{", "}") { "${it.key}=${shown(it.value)}" }
            is List<*> -> x.joinToString(", ", "[", "]") { shown(it) }
            is Reply -> if (x.status == Reply.Status.SUCCESS) "success(${shown(x.result)})" else "$x"
            is DartExecutor.Invocation -> "${x.channel}: ${x.method}(${shown(x.arguments)})"
            else -> "$x"
        }
    }

    /** The device's geocoder: for any fix, the place given as start.place (PROVINCE,CITY,DISTRICT,ADDRESS), else none. */
    @Implements(Geocoder::class)
    class PlaceGeocoder {
        companion object {
            /**
             * Returning true lets code that checks Geocoder.isPresent() go on to call
             * getFromLocation.
             */
            @JvmStatic @Implementation fun isPresent() = true
        }

        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
            // The limit of 4 keeps commas inside ADDRESS, so "P,C,D,Road 1, No. 2" gives the
            // address line "Road 1, No. 2"; with the property unset there is no result for any
            // fix.
            val place = System.getProperty("start.place")?.split(',', limit = 4) ?: return emptyList()
            return listOf(Address(Locale.getDefault()).apply {
                adminArea = place[0]; locality = place.getOrNull(1); subLocality = place.getOrNull(2)
                place.getOrNull(3)?.let { setAddressLine(0, it) }
            }).take(maxResults)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the live activity controllers, with the one in front last; show pushes onto it and
     * close removes from it.
     */
    private val screens = ArrayList<ActivityController<Activity>>()
    /**
     * Counts the toasts already printed, to compare with Robolectric's running total.
     */
    private var toasts = 0
    /**
     * Holds the permission requests already answered; lastRequestedPermission keeps returning the
     * same request, so without this set each one would be answered on every pass.
     */
    private val answered = HashSet<Any>()
    /**
     * Holds the SMS list as last seen from the backend; its size marks how many are printed, and
     * its last entry fills {sms}.
     */
    private var sms = emptyList<String>()
    /**
     * Holds the intent that last left the app, paired with the activity that sent it, so that a
     * result can be delivered back to that activity.
     */
    private var outside: Pair<Activity, Intent>? = null
    /**
     * Holds every channel call with its reply, in order, so that late replies can be printed under
     * the right method.
     */
    private val replies = ArrayList<Pair<String, Reply>>()
    private val printed = HashSet<Reply>()
    /**
     * Maps each WebView to the URL and reload count last completed, so that every new load or
     * reload is finished exactly once.
     */
    private val pages = HashMap<WebView, Pair<String?, Int>>()
    /**
     * Holds the wall-clock time of the last tap, which paces the next one.
     */
    private var tapped = 0L
    /**
     * Holds the sign-in token last printed, so that only changes are reported.
     */
    private var token: String? = null

    @Test
    fun run() {
        // Without calls there is nothing to drive, and device setup and the launch are skipped.
        if (calls.isEmpty()) {
            println("Start: no calls given (-Dstart.calls='getAndroidJson;openPage_login;...'): nothing to do.")
            return
        }
        device()
        screens.add(launchApp(System.getProperty("start.androidJson")))
        // The launched screen must be a FlutterActivity, or the cast throws; its engine's executor
        // carries every Dart-side call below.
        val dart = (screens[0].get() as FlutterActivity).flutterEngine!!.dartExecutor
        System.getProperty("start.contacts")?.let { seed ->
            (value(File(seed).readText()) as List<*>).forEach {
                // Contacts are seeded through the plug-in's own addContact before any call, as if
                // the phone already held them.
                dart.send(FlutterContactsServicePlugin.CHANNEL, "addContact", mapOf("contact" to it))
            }
        }
        // This waits until the launch screens stop changing for 500 ms before the first call.
        settle(null)
        println("launched " + describe())
        for ((method, given) in calls) {
            // Marks how many calls towards Dart came before this step, so that only the new ones
            // are printed afterwards.
            var seen = dart.invocations.size
            if (method.startsWith("@")) {
                println("> $method")
                // "@type FIELD=TEXT" splits into the step "@type" and "FIELD=TEXT", while "@back"
                // gets an empty second part.
                act(method.substringBefore(' '), method.substringAfter(' ', "").trim())
                // A step has no reply to wait for, so step=true makes settle wait the full quiet
                // period.
                settle(null, step = true)
            } else {
                // Dart calls from its own screen: the user has come back to it from the native ones.
                AppManager.getInstance().removeAllActivity()
                // The finishing screens are destroyed here, so Dart's screen is in front before
                // the call.
                settle(null)
                // Only a missing argument is replaced; a given biz token is sent as it is.
                val argument = if (method == "openPage_livingBody" && given == null) LivenessServer.start().issueBizToken() else given
                println("> $method(${argument?.let { shown(it) } ?: ""})")
                // The mark is taken again so that calls towards Dart made while returning to
                // Dart's screen are not printed under this call.
                seen = dart.invocations.size
                // For "a#b" the channel is a and the method is b; without '#' the channel is the
                // app's own and the whole text is the method.
                val reply = dart.send(method.substringBefore('#', TestSupport.CHANNEL), method.substringAfter('#'), argument)
                replies.add(method to reply)
                // settle waits for the reply plus 500 ms of an unchanged screen, or for the quiet
                // period if no reply comes.
                settle(reply)
                println("  reply: ${shown(reply)}")
                // A finished reply is marked so replies() does not print it again; an unfinished
                // one is left for replies() to print when it arrives.
                if (reply.isDone) printed.add(reply)
            }
            replies()
            // Calls native code made towards Dart during this entry are printed after the replies.
            dart.invocations.drop(seen).forEach { println("  to Dart: ${shown(it)}") }
            println("  " + describe())
        }
        // When a reply is still pending after the last call, one more settle gives it time, and
        // anything that arrives is printed as later.
        if (replies.any { it.second !in printed }) {
            settle(null)
            replies("later, ")
        }
    }

    /** Prints each earlier call's reply that has come since it was last looked at. */
    private fun replies(prefix: String = "  ") = replies.filter { it.second.isDone && printed.add(it.second) }
        .forEach { println("${prefix}reply to ${it.first}: ${shown(it.second)}") }

    /**
     * A step of the user or the device on the screen in front (a dialog, else the top activity). A slip (no such
     * text or field) is printed and the run goes on. Taps come at a person's pace, past the screens' click guard.
     */
    @Suppress("DEPRECATION")
    private fun act(step: String, what: String) {
        // The step acts on the newest screen, or on a dialog shown over it.
        val activity = screens.last().get()
        val dialog = dialog(activity)
        val front = dialog?.window?.decorView ?: activity.window.decorView
        when (step) {
            "@tap" -> {
                // The screens' click guards (600 ms, fragments 800) go by the wall clock: a person's pace.
                while (System.currentTimeMillis() < tapped + 850) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                    Thread.sleep(50)
                }
                tapped = System.currentTimeMillis()
                // The search is depth first over shown views only, parents before children, and
                // matches exact text, exact hint, content description or id entry name.
                val view = find(front) { named(it, what) || (it as? TextView)?.let { t -> "${t.text}" == what || t.hint?.toString() == what } == true }
                    ?: return println("  not shown: $what")
                // A touch goes to the first clickable view up from the one named; a disabled one takes it and does nothing.
                val touched = generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }
                    ?: return println("  not clickable: $what")
                // A disabled view takes the touch and does nothing, as it would on a device.
                if (touched.isEnabled) touched.performClick()
            }
            "@type" -> {
                val field = what.substringBefore('=')
                val edit = find(front) { it is EditText && (named(it, field) || it.hint?.toString() == field) } as EditText?
                    ?: return println("  no field: $field")
                // Every {sms} becomes the text after ": " in the newest SMS entry, or nothing when
                // no SMS has been sent yet.
                edit.setText(what.substringAfter('=').replace("{sms}", sms.lastOrNull()?.substringAfter(": ").orEmpty()))
            }
            "@back" -> outside?.let { (screen, intent) ->
                // The app outside closes; a screen waiting for its result gets RESULT_CANCELED (Robolectric's
                // lookup of the request fails with "No intent matches" for an app not started for a result).
                outside = null
                // Reports back to the screen that opened the outside app.
                try { shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null) }
                catch (e: NullPointerException) { if (e.message?.startsWith("No intent matches") != true) throw e }
            } ?: if (dialog != null) dialog.onBackPressed() else activity.onBackPressed()
            "@pick" -> {
                // Without a pending outside intent there is nothing to answer, and the slip is
                // printed.
                val (screen, intent) = outside ?: return println("  no album, camera or contacts app open")
                // Contacts intents (pick, edit and insert) are answered with a contact Uri; insert
                // first creates the contact, as the contacts form would.
                if (intent.action in listOf(Intent.ACTION_PICK, Intent.ACTION_EDIT, Intent.ACTION_INSERT)) {
                    val id = contact(what, intent.action == Intent.ACTION_INSERT) ?: return println("  no contact: $what")
                    outside = null
                    // The result carries the contact's Uri under ContactsContract.Contacts, the
                    // form a contacts picker returns.
                    return shadowOf(screen).receiveResult(intent, Activity.RESULT_OK,
                        Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)))
                }
                // An image step needs an existing file; otherwise the outside app stays open.
                if (!File(what).isFile) return println("  no file: $what")
                outside = null
                // A camera capture names its output Uri in EXTRA_OUTPUT; an album pick has none.
                val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
                // The camera writes the shot where the app's FileProvider (cache-path "cache") puts the output Uri.
                output?.let { File(what).copyTo(File(app.cacheDir, it.path!!.removePrefix("/cache/")), true) }
                // The camera answers with no data, because the shot is already in the output file,
                // and the album answers with the image's file Uri.
                shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, if (output == null) Intent().setData(Uri.fromFile(File(what))) else null)
            }
            else -> println("  unknown step: $step")
        }
    }

    /** The device's contact of this display name: a new one saved to the contacts (the form), else the one held. */
    private fun contact(name: String, new: Boolean): Long? {
        val resolver = app.contentResolver
        if (new) {
            // An empty raw contact is inserted first; its id ties the name row below to it.
            val raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!)
            resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
                put(ContactsContract.Data.RAW_CONTACT_ID, raw)
                put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                put(StructuredName.DISPLAY_NAME, name)
            })
        }
        // The newest contact id comes first, so with duplicate names the contact just created is
        // the one returned; no match gives null.
        return resolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.Data.CONTACT_ID),
            "${ContactsContract.Data.DISPLAY_NAME} = ?", arrayOf(name), "${ContactsContract.Data.CONTACT_ID} DESC")
            ?.use { if (it.moveToFirst()) it.getLong(0) else null }
    }

    /**
     * A hidden view is skipped together with all its children, and the first match in tree order
     * wins.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = when {
        !view.isShown -> null
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    private fun named(view: View, name: String) = view.contentDescription?.toString() == name || entry(view) == name

    /**
     * Views without an id, or whose id has no resource entry, have no name, and the lookup failure
     * is swallowed.
     */
    private fun entry(view: View) =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /**
     * The device: the app signed and its content providers created (Robolectric creates none of the manifest's),
     * a contacts provider (the contacts tests' stand-in for Android's), the permissions the calls need (less those
     * refused), a location fix, a SIM line, a user signed in.
     */
    private fun device() {
        // Each provider the manifest declares is instantiated and created with its ProviderInfo,
        // so the app's authorities resolve.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // FakeContactsProvider serves ContactsContract.AUTHORITY, so contact() and the contacts
        // plug-in read and write the same store.
        Robolectric.setupContentProvider(FakeContactsProvider::class.java, ContactsContract.AUTHORITY)
        // The app as installed and its update: the build's packed archive (manifest and resources), signed at the
        // run's start with a key made for it (JAR and APK Signature Scheme v2), served as the backend's update.
        val key = HeldCertificate.Builder().build()
        // The signed update goes to a temp file that is deleted when the JVM exits.
        val update = File.createTempFile("jjy-update", ".apk").apply { deleteOnExit() }
        // V3 signing is turned off, so the output carries only the JAR and v2 schemes.
        ApkSigner.Builder(listOf(ApkSigner.SignerConfig.Builder("jjy", key.keyPair.private, listOf(key.certificate)).build()))
            .setInputApk(File("target/resources.ap_")).setOutputApk(update).setV3SigningEnabled(false).build().sign()
        // The backend's version entry points its apkFile at the archive just signed.
        BackendServer.start().config().getAsJsonObject("version").addProperty("apkFile", update.path)
        // The installed package gets the same certificate, so any comparison between the installed
        // signer and the update's signer matches.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(key.certificate.encoded))
        // When start.refuse is unset the list holds only an empty string, which matches no
        // permission.
        val refused = System.getProperty("start.refuse").orEmpty().split(',').map { it.trim() }
        val needed = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_MEDIA_IMAGES)
        // Refused permissions stay ungranted, so checkSelfPermission in settle reports them as
        // refused.
        shadowOf(app).grantPermissions(*needed.filter { it !in refused }.toTypedArray())
        // The install permission is not granted like the others; it follows the package manager's
        // canRequestPackageInstalls flag.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(Manifest.permission.REQUEST_INSTALL_PACKAGES !in refused)
        // A value without a comma has no second element, so destructuring it throws.
        val (lat, lng) = System.getProperty("start.location", "31.2304,121.4737").split(',').map { it.trim().toDouble() }
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix has 10 m accuracy and the current time, so it looks fresh to code that checks
        // its age.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
        })
        // The SIM is only made ready and given a line number when start.line is set.
        System.getProperty("start.line")?.let {
            val phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
            phone.setSimState(TelephonyManager.SIM_STATE_READY)
            phone.setLine1Number(it)
        }
        // The user is signed in before the launch, so the app starts with that session.
        System.getProperty("start.user")?.let { TestSupport.signIn(it) }
        // Camera frames are written only when a liveness call is planned and no frames file was
        // already given.
        if (calls.any { it.first == "openPage_livingBody" } && System.getProperty("lv5.camera.frames") == null) {
            val frames = File.createTempFile("start-face", ".nv21").apply { deleteOnExit() }
            LivenessFrames.write(frames.path, true, 30)
            System.setProperty("lv5.camera.frames", frames.path)
        }
    }

    /**
     * Runs the app, the clock following real time, as the system would: opens the screens it starts, closes those
     * that finish, answers permission requests as the device's grants stand. Returns once the reply has come and
     * the screen has settled, or a call with no reply or a step has left the screen unchanged for start.quiet ms.
     */
    private fun settle(reply: Reply?, step: Boolean = false) {
        val quiet = System.getProperty("start.quiet", "3000").toLong()
        // The wait ceiling bounds the loop even if the screen keeps changing.
        val end = System.currentTimeMillis() + System.getProperty("start.wait", "60000").toLong()
        var state = ""
        var changed = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 50 ms and runs the tasks that are due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Every started intent is drained, and each one either opens a screen or is recorded
            // as leaving the app.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { show(it) }
            // The loop goes over a copy, because the callbacks it runs can change the screens.
            for (screen in screens.toList()) {
                val request = shadowOf(screen.get()).lastRequestedPermission ?: continue
                if (!answered.add(request)) continue
                // The answer reflects the grants made in device(), so refused permissions come
                // back denied.
                val results = request.requestedPermissions.map { app.checkSelfPermission(it) }.toIntArray()
                println("  asked: " + request.requestedPermissions.mapIndexed { i, name ->
                    name.substringAfterLast('.') + if (results[i] == PERMISSION_GRANTED) " granted" else " refused"
                }.joinToString())
                // The result is delivered straight to the activity, as the system would after its
                // permission dialog.
                screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
            }
            close()
            web()
            toast()
            // The stored token is compared with the last one printed, and a null value counts as
            // signed out.
            MMKV.defaultMMKV().decodeString(Constants.TOKEN_VALUE).let {
                if (it != token) println(if (it == null) "  token cleared" else "  token stored: $it")
                token = it
            }
            // Only SMS entries beyond the ones already seen are printed.
            BackendServer.start().smsSent().let { sent -> sent.drop(sms.size).forEach { println("  sms to $it") }; sms = sent }
            // The fingerprint joins the screen, the reply status and the number of backend
            // requests, and any change restarts the quiet timer.
            val now = describe() + reply?.status + BackendServer.start().requests().size
            if (now != state) { state = now; changed = System.currentTimeMillis() }
            val still = System.currentTimeMillis() - changed
            // A finished call, or the launch, needs 500 ms of stillness, while a step or a pending
            // reply needs the quiet period, 3000 ms by default, after which settle returns without
            // the reply.
            if (still >= (if (!step && (reply == null || reply.isDone)) 500 else quiet)) return
            Thread.sleep(50)
        }
    }

    /**
     * Opens a screen of the app (one the manifest lists); other intents leave the app and are only printed. The
     * system's permission request is answered in settle.
     */
    private fun show(intent: Intent) {
        // The system's permission dialog opens no screen; settle answers its request instead.
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) return
        val target = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        // An intent that resolves to no activity, or to another package's, is recorded as outside
        // together with the screen that sent it, so that its result goes back there.
        if (target == null || target.packageName != app.packageName) {
            println("  opened outside the app: $intent")
            outside = screens.last().get() to intent
            return
        }
        // The previous top is paused and stopped, as a screen covered by a new one would be.
        screens.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        screens.add(Robolectric.buildActivity(Class.forName(target.name) as Class<Activity>, intent).setup())
    }

    /** Destroys the screens that finished; the one then on top comes back. */
    private fun close() {
        val top = screens.lastOrNull()
        // Any screen may have finished, not only the top one.
        val gone = screens.filter { it.get().isFinishing }
        if (gone.isEmpty()) return
        // The top screen is still resumed, so it is paused and stopped before it is destroyed; the
        // screens below were already stopped by show.
        gone.forEach { (if (it === top) it.pause().stop() else it).destroy(); screens.remove(it) }
        // If the top screen went away, the new top is restarted and resumed, as back navigation
        // would do.
        if (top in gone) screens.lastOrNull()?.restart()?.resume()
    }

    /** The device's web engine: each URL a WebView of the app loads or reloads finishes loading. */
    private fun web() = screens.flatMap { TestSupport.webViews(it.get().window.decorView) }.forEach { web ->
        val page = shadowOf(web).lastLoadedUrl to shadowOf(web).reloadInvocations
        // The page is skipped when nothing is loaded, or when the URL and reload count match what
        // was last completed; a reload raises the count, so its events fire again.
        if (page.first == null || pages.put(web, page) == page) return@forEach
        // The events fire in the order a real load gives: full progress, then page started, then
        // page finished.
        shadowOf(web).webChromeClient?.onProgressChanged(web, 100)
        shadowOf(web).webViewClient?.onPageStarted(web, page.first, null)
        shadowOf(web).webViewClient?.onPageFinished(web, page.first)
    }

    private fun toast() {
        // Only a rise in the running total means a new toast.
        if (ShadowToast.shownToastCount() == toasts) return
        toasts = ShadowToast.shownToastCount()
        val toast = ShadowToast.getLatestToast()
        // A toast without text is described by its custom view's texts, gathered without the shown
        // check.
        println("  toast: " + (ShadowToast.getTextOfLatestToast() ?: toast.view?.let { texts(it, false).joinToString(" ") }))
    }

    /** The screen in front: the top activity, or a dialog shown over it, and its visible texts. */
    private fun describe(): String {
        // With no screen left, the description says so instead of failing.
        val activity = screens.lastOrNull()?.get() ?: return "screen: none"
        val dialog = dialog(activity)
        // The dialog's texts come after the activity's, so the dialog's appear last.
        val texts = texts(activity.window.decorView) + (dialog?.window?.decorView?.let { texts(it) } ?: emptyList())
        val name = activity.javaClass.name + (dialog?.let { " + " + it.javaClass.name } ?: "")
        // Each visible text gets its own indented line, and a screen drawn only by Flutter shows
        // none.
        return "screen: $name" + (if (texts.isEmpty()) " (no native views)" else texts.joinToString("") { "\n    | $it" })
    }

    /**
     * Only the latest dialog counts, and only while it is showing and belongs to this activity, so
     * a dialog of a buried screen is ignored.
     */
    private fun dialog(activity: Activity) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && owner(it.context) === activity }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, or gives null.
     */
    private fun owner(context: Context?): Activity? =
        context as? Activity ?: (context as? ContextWrapper)?.let { owner(it.baseContext) }

    private fun texts(view: View, shownOnly: Boolean = true): List<String> = when {
        shownOnly && !view.isShown -> emptyList()
        // A switch is shown as [on] or [off] followed by its id entry name, or by its text when it
        // has no id.
        view is CompoundButton || view is SwitchView -> listOf((if ((view as? CompoundButton)?.isChecked ?:
            (view as SwitchView).isOpened) "[on] " else "[off] ") + (entry(view) ?: (view as? TextView)?.text))
        // An empty text shows its hint in brackets, newlines are flattened to spaces, and blank
        // texts are dropped.
        view is TextView -> listOfNotNull(view.text.toString().ifEmpty { view.hint?.let { "[$it]" } }?.replace('\n', ' '))
            .filter { it.isNotBlank() }
        // Children are walked in order, so texts appear in layout order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), shownOnly) }
        else -> emptyList()
    }
}
