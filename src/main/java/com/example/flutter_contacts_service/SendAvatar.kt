/*
 * Answers a Flutter method call with a contact's avatar bytes, loaded on the IO dispatcher.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendAvatar(
    result: MethodChannel.Result,
    plugin: FlutterContactsServicePlugin,
    contact: Contact,
    highRes: Boolean
) {
    try {
        val avatar = withContext(Dispatchers.IO) {
            loadContactAvatar(plugin, contact, highRes)
        }
        // A null avatar is still sent as success, so the Dart side receives null rather than an
        // error.
        result.success(avatar)
    } catch (e: Exception) {
        result.error("ERROR", e.message, null)
    }
}
