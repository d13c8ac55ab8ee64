/*
 * Phone counterpart of the email lookup: the phone string becomes getContactsImpl's query, and the
 * method name and flags pass through unchanged.
 */
package com.example.flutter_contacts_service

suspend fun fetchContactsForPhone(
    plugin: FlutterContactsServicePlugin,
    callMethod: String,
    phone: String,
    withThumbnails: Boolean,
    photoHighResolution: Boolean,
    orderByGivenName: Boolean,
    localizedLabels: Boolean
): List<Map<String, Any?>> {
    return plugin.getContactsImpl(callMethod, phone, withThumbnails, photoHighResolution, orderByGivenName, localizedLabels)
}
