/*
 * Forwards an email-based contact lookup to the plugin's getContactsImpl, passing the email as the
 * query argument with the caller's method name and flags unchanged.
 */
package com.example.flutter_contacts_service

suspend fun fetchContactsForEmail(
    plugin: FlutterContactsServicePlugin,
    callMethod: String,
    email: String,
    withThumbnails: Boolean,
    photoHighResolution: Boolean,
    orderByGivenName: Boolean,
    localizedLabels: Boolean
): List<Map<String, Any?>> {
    return plugin.getContactsImpl(
        callMethod,
        email,
        withThumbnails,
        photoHighResolution,
        orderByGivenName,
        localizedLabels
    )
}
