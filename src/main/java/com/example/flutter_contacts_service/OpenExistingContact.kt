/*
 * Opens the contacts app's editor on the contact given in the call's "contact" map;
 * updateExistingContact stores the result, which is answered once the editor returns.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openExistingContact(
    call: MethodCall,
    result: MethodChannel.Result,
    plugin: FlutterContactsServicePlugin
) {
    // A missing or non-numeric identifier throws inside updateExistingContact and is answered here
    // with an error.
    try {
        val contactMap = call.argument<HashMap<String, Any>>("contact") ?: HashMap<String, Any>()
        val contact = Contact.fromMap(contactMap)
        val androidLocalizedLabels = call.argument<Boolean>("androidLocalizedLabels") == true

        withContext(Dispatchers.Main) {
            plugin.updateExistingContact(result, androidLocalizedLabels, contact)
        }
    } catch (e: Exception) {
        result.error("ERROR", "Failed to open existing contact: ${e.message}", null)
    }
}
