/*
 * Builds the contact maps on the IO dispatcher via getContactsFromCall. It then answers the
 * channel once: with the list on success, or with code ERROR and the exception message.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendContactsFromCall(
    result: MethodChannel.Result,
    plugin: FlutterContactsServicePlugin,
    call: MethodCall,
) {
    try {
        val payload = withContext(Dispatchers.IO) {
            getContactsFromCall(plugin, call)
        }
        result.success(payload)
    } catch (e: Exception) {
        result.error("ERROR", e.message, null)
    }
}
