// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks: raw contacts and their data rows (name, phone, photo) in in-memory SQLite, each raw contact
// being one contact. Test code like LogProviders.kt: StartApp and the tests register it with
// Robolectric.setupContentProvider and, acting as the contacts app, write to it through
// ContentResolver.insert; the app reads it through ContactsContract's URIs as on a phone.
package stubs.device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.telephony.PhoneNumberUtils

class ContactsProvider : ContentProvider() {
    private val db by lazy {
        SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT)")
            execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB)")
            execSQL(
                "CREATE VIEW contacts AS SELECT r._id AS _id, r._id AS lookup, " +
                    "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '${StructuredName.CONTENT_ITEM_TYPE}') AS display_name, " +
                    "EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '${Phone.CONTENT_ITEM_TYPE}') AS has_phone_number " +
                    "FROM raw_contacts r"
            )
            execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name FROM data d JOIN contacts c ON c._id = d.raw_contact_id")
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val segments = uri.pathSegments
        return when (segments[0]) {
            // Contacts whose phone row is the same number, in any of its written forms.
            "phone_lookup" -> {
                val columns = projection ?: arrayOf("_id", "number", "display_name")
                val cursor = MatrixCursor(columns)
                db.rawQuery("SELECT contact_id AS _id, data1 AS number, display_name FROM data_view WHERE mimetype = ?", arrayOf(Phone.CONTENT_ITEM_TYPE)).use {
                    while (it.moveToNext()) {
                        if (PhoneNumberUtils.compare(it.getString(1), segments[1]))
                            cursor.addRow(columns.map { column -> it.getString(it.getColumnIndexOrThrow(column)) })
                    }
                }
                cursor
            }
            "contacts" -> db.query("contacts", projection, where(selection, "_id", segments.getOrNull(1)), args(selectionArgs, segments.getOrNull(1)), null, null, sortOrder)
            else -> {
                val phones = if (segments.getOrNull(1) == "phones") Phone.CONTENT_ITEM_TYPE else null
                db.query("data_view", projection, where(selection, "mimetype", phones), args(selectionArgs, phones), null, null, sortOrder)
            }
        }
    }

    private fun where(selection: String?, column: String, value: String?) =
        if (value == null) selection else listOfNotNull(selection?.let { "($it)" }, "$column = ?").joinToString(" AND ")

    private fun args(selectionArgs: Array<String>?, value: String?) =
        if (value == null) selectionArgs else (selectionArgs ?: emptyArray()) + value

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, db.insert(if (uri.pathSegments[0] == "raw_contacts") "raw_contacts" else "data", "_id", values ?: ContentValues()))

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
