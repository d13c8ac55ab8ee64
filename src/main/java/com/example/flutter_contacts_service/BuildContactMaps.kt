/*
 * Chooses a contact query by the channel method name and reads the contacts from the resulting
 * cursor. It then attaches photos if asked, sorts the list if asked, and converts each contact to
 * a map for the channel.
 */
package com.example.flutter_contacts_service

internal suspend fun buildContactMaps(
    plugin: FlutterContactsServicePlugin,
    callMethod: String,
    query: String?,
    localizedLabels: Boolean,
    withThumbnails: Boolean,
    orderByGivenName: Boolean,
    photoHighResolution: Boolean,
): List<Map<String, Any?>> {
    // An unknown method name gives an empty list, not an error. toMutableList lets the later sort
    // reorder the list in place.
    val contacts = when (callMethod) {
        "getContacts" -> {
            val cursor = plugin.getCursor(query, null)
            plugin.getContactsFrom(cursor, localizedLabels)
        }

        "getContactsForPhone" -> {
            // A null query becomes an empty string here, while getContacts passes null through.
            val cursor = plugin.getCursorForPhone(query ?: "")
            plugin.getContactsFrom(cursor, localizedLabels)
        }

        "getContactsForEmail" -> {
            val cursor = plugin.getCursorForEmail(query ?: "")
            plugin.getContactsFrom(cursor, localizedLabels)
        }

        "openDeviceContactPicker" -> {
            // Same cursor call as getContacts, but the query goes in the second argument and the
            // first is null.
            val cursor = plugin.getCursor(null, query)
            plugin.getContactsFrom(cursor, localizedLabels)
        }

        else -> listOf()
    }.toMutableList()

    if (withThumbnails) {
        contacts.forEach { contact ->
            contact.identifier?.let { identifier ->
                val bytes = plugin.loadContactPhoto(
                    identifier,
                    photoHighResolution,
                    plugin.contentResolver,
                )
                // A missing photo stores an empty array. Contacts without an identifier keep
                // whatever avatar they had.
                contact.avatar = bytes ?: ByteArray(0)
            }
        }
    }
    if (orderByGivenName) {
        // Ordering comes entirely from Contact's compareTo.
        contacts.sortWith { a, b -> a.compareTo(b) }
    }
    return contacts.map { it.toMap() }
}
