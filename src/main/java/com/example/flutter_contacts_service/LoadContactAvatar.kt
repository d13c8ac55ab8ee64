/*
 * Returns a contact's photo bytes, looked up by identifier through the plugin's content resolver;
 * may be null.
 */
package com.example.flutter_contacts_service

suspend fun loadContactAvatar(
    plugin: FlutterContactsServicePlugin,
    contact: Contact,
    highRes: Boolean
): ByteArray? {
    return plugin.loadContactPhoto(contact.identifier, highRes, plugin.contentResolver)
}
