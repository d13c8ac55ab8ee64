package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendContactsForPhone(
    result: MethodChannel.Result,
    plugin: FlutterContactsServicePlugin,
    callMethod: String,
    phone: String,
    withThumbnails: Boolean,
    photoHighResolution: Boolean,
    orderByGivenName: Boolean,
    localizedLabels: Boolean,
) {
    try {
        // withContext suspends the caller until the lookup finishes and runs the blocking queries
        // on the IO dispatcher.
        val payload = withContext(Dispatchers.IO) {
            plugin.getContactsImpl(
                callMethod,
                phone,
                withThumbnails,
                photoHighResolution,
                orderByGivenName,
                localizedLabels,
            )
        }
        // The phone string is the query, and callMethod selects the lookup kind inside
        // getContactsImpl.
        result.success(payload)
    } catch (e: Exception) {
        // Any exception is reported with code ERROR and its message, and success is not called.
        result.error("ERROR", e.message, null)
    }
}
