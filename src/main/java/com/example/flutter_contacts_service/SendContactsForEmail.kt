/*
 * Answers a Flutter method call with the contacts matching an email; the lookup runs on
 * Dispatchers.IO and the resulting list of maps goes back through result.success.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendContactsForEmail(
    result: MethodChannel.Result,
    plugin: FlutterContactsServicePlugin,
    callMethod: String,
    email: String,
    withThumbnails: Boolean,
    photoHighResolution: Boolean,
    orderByGivenName: Boolean,
    localizedLabels: Boolean
) {
    try {
        val contacts = withContext(Dispatchers.IO) {
            fetchContactsForEmail(plugin, callMethod, email, withThumbnails, photoHighResolution, orderByGivenName, localizedLabels)
        }
        result.success(contacts)
    } catch (e: Exception) {
        // Any exception from the lookup or from the reply becomes an error with code ERROR, the
        // exception message and no details.
        result.error("ERROR", e.message, null)
    }
}
