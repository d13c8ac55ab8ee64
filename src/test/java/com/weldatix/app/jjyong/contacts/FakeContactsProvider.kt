/*
 * Serves the contacts URIs the plug-in uses from an in-memory SQLite database. Inserts go to one
 * of two tables, and data queries read a view. Delete and update change nothing.
 */
package com.weldatix.app.jjyong.contacts

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName

/**
 * The contacts provider of the tests and of the start's device, a stand-in for Android's (Robolectric has none):
 * raw contacts and their data rows in an in-memory db; the data view gives each row its contact id (= raw contact
 * id) and the contact's display name (its name row's); contacts/#/photo gives the photo row's blob.
 */
class FakeContactsProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)")
        // Most data columns are untyped, so each value keeps the form it was given; data15 holds
        // photo bytes.
        db.execSQL("CREATE TABLE d(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, " +
            "data1, data2, data3, data4, data5, data6, data15 BLOB)")
        // The scalar subquery takes data1 from a name row of the same raw contact. A contact with
        // no name row gets a null display name.
        db.execSQL("CREATE VIEW data AS SELECT d.*, raw_contact_id AS contact_id, (SELECT n.data1 FROM d n WHERE " +
            "n.raw_contact_id = d.raw_contact_id AND n.mimetype = '${StructuredName.CONTENT_ITEM_TYPE}') AS display_name FROM d")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        if (uri.pathSegments[0] == "contacts") {
            db.rawQuery("SELECT data15 FROM d WHERE raw_contact_id = ? AND mimetype = ?",
                arrayOf(uri.pathSegments[1], Photo.CONTENT_ITEM_TYPE))
        } else {
            // Any other first segment names a table or view directly, such as raw_contacts or
            // data.
            db.query(uri.pathSegments[0], projection, selection, args, null, null, sort)
        }

    /**
     * Only the data path goes to table d; every other path inserts a raw contact. The new row id
     * is appended to the given URI.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert(if (uri.pathSegments[0] == "data") "d" else "raw_contacts", "_id", values))

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
