/*
 * Forwards the contact to the plugin's addContact and returns its Boolean result unchanged.
 */
package com.example.flutter_contacts_service

internal suspend fun addContactAsync(
    plugin: FlutterContactsServicePlugin,
    contact: Contact,
): Boolean {
    return plugin.addContact(contact)
}
