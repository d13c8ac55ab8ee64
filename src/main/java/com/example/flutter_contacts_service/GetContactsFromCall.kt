/*
 * Reads the query and option flags from a channel call and passes them, with the call's method
 * name, to the plugin's getContactsImpl.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodCall

internal suspend fun getContactsFromCall(
    plugin: FlutterContactsServicePlugin,
    call: MethodCall,
): List<Map<String, Any?>> {
    val method = call.method
    val query = call.argument<String>("query")
    // Each flag is true only when its argument is exactly true, so a missing or null argument
    // counts as false.
    val withThumbnails = call.argument<Boolean>("withThumbnails") == true
    val photoHighResolution = call.argument<Boolean>("photoHighResolution") == true
    val orderByGivenName = call.argument<Boolean>("orderByGivenName") == true
    // The channel key androidLocalizedLabels feeds the localizedLabels parameter.
    val localizedLabels = call.argument<Boolean>("androidLocalizedLabels") == true
    return plugin.getContactsImpl(
        method,
        query,
        withThumbnails,
        photoHighResolution,
        orderByGivenName,
        localizedLabels,
    )
}
