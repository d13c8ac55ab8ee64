/*
 * Models a contact and its labelled items and turns both into and out of plain maps for the Dart
 * side. toMap nests each item's own map in the phones and emails lists, and fromMap reverses this.
 * Reading is lenient: as? casts turn a missing or wrong-typed entry into null or an empty list
 * instead of throwing.
 */
package com.example.flutter_contacts_service

/** A labelled value of a contact, such as a phone number or an email address. */
class Item(val label: String?, val value: String?) {

    /**
     * Both keys are always present, with null for a missing label or value.
     */
    fun toMap(): Map<String, Any?> = hashMapOf("label" to label, "value" to value)

    companion object {
        // A label or value that is not a String becomes null.
        fun fromMap(map: Map<*, *>): Item = Item(map["label"] as? String, map["value"] as? String)
    }
}

/** A contact as the plugin reads it from the contacts provider and exchanges it with Dart. */
class Contact(val identifier: String?) : Comparable<Contact> {
    var displayName: String? = null
    var givenName: String? = null
    var middleName: String? = null
    var familyName: String? = null
    var prefix: String? = null
    var suffix: String? = null
    /**
     * Mutable so items can be appended one by one; fromMap replaces the whole list.
     */
    var phones: MutableList<Item> = mutableListOf()
    var emails: MutableList<Item> = mutableListOf()
    var avatar: ByteArray? = null

    /** Orders by given name, ignoring case; a missing given name sorts first. */
    override fun compareTo(other: Contact): Int =
        (givenName ?: "").compareTo(other.givenName ?: "", ignoreCase = true)

    /**
     * Every key is written, null values included, so the receiver sees the same key set for every
     * contact.
     */
    fun toMap(): Map<String, Any?> = hashMapOf(
        "identifier" to identifier,
        "displayName" to displayName,
        "givenName" to givenName,
        "middleName" to middleName,
        "familyName" to familyName,
        "prefix" to prefix,
        "suffix" to suffix,
        "phones" to phones.map { it.toMap() },
        "emails" to emails.map { it.toMap() },
        "avatar" to avatar,
    )

    companion object {
        fun fromMap(map: Map<String, Any>): Contact {
            val contact = Contact(map["identifier"] as? String)
            contact.displayName = map["displayName"] as? String
            contact.givenName = map["givenName"] as? String
            contact.middleName = map["middleName"] as? String
            contact.familyName = map["familyName"] as? String
            contact.prefix = map["prefix"] as? String
            contact.suffix = map["suffix"] as? String
            // A missing or non-list entry gives an empty list, and elements that are not maps are
            // dropped; from [{label: home, value: 1}, 5] only the first becomes an Item.
            contact.phones = (map["phones"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                .map { Item.fromMap(it) }.toMutableList()
            contact.emails = (map["emails"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                .map { Item.fromMap(it) }.toMutableList()
            // Only a ByteArray is kept; any other value leaves the contact without an avatar.
            contact.avatar = map["avatar"] as? ByteArray
            return contact
        }
    }
}
