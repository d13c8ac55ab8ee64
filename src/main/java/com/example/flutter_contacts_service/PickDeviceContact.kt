/*
 * Opens the device contact picker for a channel call and leaves the answer to the plugin and its
 * delegate; any exception becomes an "ERROR" reply.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pickDeviceContact(
    call: MethodCall,
    result: MethodChannel.Result,
    plugin: FlutterContactsServicePlugin
) {
    try {
        val androidLocalizedLabels = call.argument<Boolean>("androidLocalizedLabels") == true

        // Starting the picker activity needs the main thread.
        withContext(Dispatchers.Main) {
            plugin.openDeviceContactPicker(result, androidLocalizedLabels)
        }
    } catch (e: Exception) {
        result.error("ERROR", "Failed to open device contact picker: ${e.message}", null)
    }
}
