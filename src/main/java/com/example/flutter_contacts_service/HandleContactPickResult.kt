/*
 * Finishes a contact-picker request by loading the picked contact's map list and handing it to the
 * delegate.
 */
package com.example.flutter_contacts_service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleContactPickResult(
    plugin: FlutterContactsServicePlugin,
    id: String,
    delegate: FlutterContactsServicePlugin.ContactServiceDelegate
) {
    try {
        // The load runs on Dispatchers.IO so the lookup does not block the caller's dispatcher,
        // and finishWithResult runs back on the caller's context.
        val contactMap = withContext(Dispatchers.IO) {
            loadPickedContact(plugin, id, delegate)
        }
        delegate.finishWithResult(contactMap)
    } catch (e: Exception) {
        // Loading the picked contact failed; report code 1 instead of the contacts.
        delegate.finishWithResult(1)
    }
}
