/*
 * Looks up a contact's photo by id, decodes it to a bitmap and re-encodes it as PNG bytes. Any
 * missing input, missing photo or exception returns null.
 */
package com.example.flutter_contacts_service

import android.content.ContentResolver
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.ContactsContract
import android.util.Log
import java.io.ByteArrayOutputStream

internal suspend fun loadContactPhotoBytes(
    identifier: String?,
    contentResolver: ContentResolver?,
    highRes: Boolean,
): ByteArray? {
    return try {
        // A null identifier or resolver returns null before any lookup.
        if (identifier == null || contentResolver == null) return null
        // The identifier must parse as a Long, for example "42"; otherwise toLong throws and the
        // catch returns null.
        val uri = ContentUris.withAppendedId(
            ContactsContract.Contacts.CONTENT_URI,
            identifier.toLong(),
        )
        // A contact with no photo gives a null stream and therefore null.
        val input = ContactsContract.Contacts.openContactPhotoInputStream(
            contentResolver,
            uri,
            highRes,
        ) ?: return null
        input.use { stream ->
            val bitmap = BitmapFactory.decodeStream(stream)
            ByteArrayOutputStream().use { output ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                output.toByteArray()
            }
        }
    } catch (e: Exception) {
        Log.e("flutter_contacts", "Error loading contact photo: ${e.message}")
        null
    }
}
