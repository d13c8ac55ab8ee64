/*
 * Opens the contacts app's new-contact form for a channel call. The pending result and the
 * localized-labels flag go to the activity delegate, which answers later; without an attached
 * activity the call is answered with 2 at once.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openContactForm(
    call: MethodCall,
    result: MethodChannel.Result,
    plugin: FlutterContactsServicePlugin
) {
    try {
        val androidLocalizedLabels = call.argument<Boolean>("androidLocalizedLabels") == true
        // Starting an activity needs the main thread, whichever dispatcher called in.
        withContext(Dispatchers.Main) {
            val delegate = plugin.delegate
            if (delegate != null) {
                delegate.updateResult(result)
                delegate.updateLocalizedLabels(androidLocalizedLabels)
                delegate.openContactForm()
            } else {
                result.success(2)
            }
        }
    } catch (e: Exception) {
        result.error("ERROR", "Failed to open contact form: ${e.message}", null)
    }
}
