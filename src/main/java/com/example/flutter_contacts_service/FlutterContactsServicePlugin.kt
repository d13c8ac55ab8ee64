package com.example.flutter_contacts_service

import android.database.Cursor

/** Helper extension to safely read an optional string column. */
private fun Cursor.getStringOrNull(columnIndex: Int): String? {
    // An absent column (-1) or a NULL value both yield null.
    return if (columnIndex == -1 || isNull(columnIndex)) {
        null
    } else {
        getString(columnIndex)
    }
}
