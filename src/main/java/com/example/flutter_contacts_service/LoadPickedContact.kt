/*
 * Looks up the picked id with thumbnails, high-resolution photos and given-name ordering off,
 * keeping the delegate's label setting.
 */
package com.example.flutter_contacts_service

suspend fun loadPickedContact(
    plugin: FlutterContactsServicePlugin,
    id: String,
    delegate: FlutterContactsServicePlugin.ContactServiceDelegate
): List<Map<String, Any?>> =
    plugin.getContactsImpl("openDeviceContactPicker", id, false, false, false, delegate.useLocalizedLabels)
