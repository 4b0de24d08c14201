// Stand-ins for the phone's call-log and SMS providers (content://call_log/calls, content://sms),
// which Robolectric lacks: plain in-memory SQLite tables that tests register with Robolectric under
// the real authorities (Robolectric.setupContentProvider) and fill through ContentResolver.insert.
// Test code, compiled with src/test/kotlin like stubs/server: the app only queries the real URIs.
package stubs.device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/** One table of [columns] plus _id; query honours projection, selection, sort order and `limit`. */
open class MemoryLogProvider(private val columns: String) : ContentProvider() {
    private val db by lazy {
        SQLiteDatabase.create(null).apply { execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY, $columns)") }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        db.query("log", projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"))

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("log", null, values))

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

/** CallLog.Calls: number, date (ms), type (CallLog.Calls.*_TYPE). */
class CallLogProvider : MemoryLogProvider("number TEXT, date INTEGER, type INTEGER")

/** Telephony.Sms: address, date (ms), type (Sms.MESSAGE_TYPE_*). */
class SmsProvider : MemoryLogProvider("address TEXT, date INTEGER, type INTEGER")
