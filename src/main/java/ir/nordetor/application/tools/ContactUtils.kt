/*
 * Launches other apps for dialing, texting, email, sharing, browsing and map directions, and reads
 * the device contacts provider. The dial and message paths first start a call-history report to
 * the web service on a background coroutine. They then start the intent at once, without waiting
 * for that report. retrieveContacts queries the contacts table, then runs its own phone query for
 * each row and, when asked, a photo query. One call can therefore cost up to two extra queries per
 * contact. Every entry point is a companion function that keeps no state besides the projection
 * constants.
 */
package ir.nordetor.application.tools

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract

import com.google.android.gms.maps.model.LatLng

import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.exceptionHandler

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContactUtils {
    companion object {
        fun dial(context: Context, personCode: String, phone: String) {
            // Runs on the IO dispatcher with exceptionHandler and is not awaited, so a failing
            // report neither delays nor cancels the dial intent below.
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                if (personCode.isNotBlank())
                    WebServiceManager.callHistory(
                        PreferenceManager.getInstance(context).accessToken,
                        PreferenceManager.getInstance(context).userCode,
                        personCode,
                        "call_out"
                    )
            }
            // When the preference is on, the first character is replaced with +98, e.g. "0123456"
            // becomes "+98123456"; an empty phone makes substring(1) throw
            // StringIndexOutOfBoundsException.
            val phoneNumber = if (PreferenceManager.getInstance(context).isAddCountryCodeInCall)
                "+98" + phone.substring(1) else phone

            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null))
            // NEW_TASK lets the activity start from a non-Activity context such as an application
            // context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun message(context: Context, personCode: String, phone: String) {
            GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
                if (personCode.isNotBlank())
                    // Unlike dial, personCode may hold several codes joined by ';', and each one
                    // is reported as its own sms_out entry.
                    personCode.split(";").forEach {
                        WebServiceManager.callHistory(
                            PreferenceManager.getInstance(context).accessToken,
                            PreferenceManager.getInstance(context).userCode, it,
                            "sms_out"
                        )
                    }
            }

            val phoneNumber = if (PreferenceManager.getInstance(context).isAddCountryCodeInCall)
                "+98" + phone.substring(1) else phone

            // ACTION_VIEW with an sms: URI opens a messaging app addressed to the number.
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun email(context: Context, address: String) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The chooser makes the user pick which app handles the mailto: URI instead of using a
            // default.
            context.startActivity(Intent.createChooser(intent, "ارسال ایمیل ..."))
        }

        /**
         * Takes an Activity and sets no NEW_TASK flag, so the chooser starts from that Activity.
         */
        fun share(activity: Activity, subject: String, body: String) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            activity.startActivity(Intent.createChooser(intent, "به اشتراک گذاری ..."))
        }

        fun browse(context: Context, url: String) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        }

        fun route(context: Context, source: LatLng, destination: LatLng) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Builds a directions URL with f=d, the start in saddr and the end in daddr, each
                // written as latitude,longitude, e.g. saddr=35.7,51.4.
                data =
                    Uri.parse("http://maps.google.com/maps?f=d&saddr=${source.latitude},${source.longitude}&daddr=${destination.latitude},${destination.longitude}")
            }
            context.startActivity(intent)
        }

        @Throws(IOException::class)
        fun isContactExists(context: Context, phone: String): Boolean {
            var isExists = false

            val contentResolver: ContentResolver = context.contentResolver
            val uri: Uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone)
            )

            val projection = arrayOf(
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
            )

            contentResolver.query(uri, projection, null, null, null).use { cursor ->
                if (cursor?.moveToFirst() == true) {
                    isExists = true
                }
            }
            return isExists
        }

        fun retrieveContacts(
            context: Context,
            searchPattern: String = "",
            limit: Int = -1,
            offset: Int = -1,
            retrieveAvatar: Boolean = false
        ): List<ContactData> {
            val contacts: MutableList<ContactData> = ArrayList()

            val cr = context.contentResolver
            // The search pattern is passed as a bound argument wrapped in %...% for a substring
            // match on the display name; a blank pattern selects all contacts.
            val cur: Cursor? = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                CONTACT_PROJECTION,
                if (searchPattern.isNotBlank()) ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?" else null,
                if (searchPattern.isNotBlank()) arrayOf("%$searchPattern%") else null,
                if (limit > 0 && offset > -1)
                    "${ContactsContract.Contacts.DISPLAY_NAME} ASC LIMIT $limit OFFSET $offset"
                else "${ContactsContract.Contacts.DISPLAY_NAME} ASC"
            )

            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        // The index constants pick column names out of CONTACT_PROJECTION, so they
                        // must stay in step with its order.
                        val id =
                            cur.getLong(cur.getColumnIndex(CONTACT_PROJECTION[PROJECTION_ID]))
                        // A null display name becomes an empty string.
                        val name = cur.getString(cur.getColumnIndex(CONTACT_PROJECTION[PROJECTION_DISPLAY_NAME])) ?: ""

                        // HAS_PHONE_NUMBER is read as text and parsed, so only contacts flagged
                        // with a number pay for the extra phone query. Each number goes through
                        // normalizeNullable, and the !! throws NullPointerException if that
                        // returns null.
                        val phones = if (cur.getString(cur.getColumnIndex(CONTACT_PROJECTION[PROJECTION_HAS_PHONE_NUMBER])).toInt() > 0) {
                            retrievePhoneNumber(context, id).map { PhoneUtils.normalizeNullable(it)!! }
                        } else listOf()

                        val avatar = if (retrieveAvatar) {
                            retrieveAvatar(context, id)
                        } else null

                        contacts.add(ContactData(id, name, phones, avatar))
                    } while (cur.moveToNext())
                }
                // The cursor is closed after the loop; a null cursor yields an empty list.
                cur.close()
            }

            return contacts
        }

        /**
         * Collects the NUMBER column of every phone data row whose CONTACT_ID equals contactId, in
         * provider order and with any duplicates.
         */
        private fun retrievePhoneNumber(context: Context, contactId: Long): List<String> {
            var cursor: Cursor? = null
            val phoneNumber: MutableList<String> = java.util.ArrayList()
            val cr = context.contentResolver
            cursor = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =?",
                arrayOf(contactId.toString()),
                null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        val phone = cursor.getString(
                            cursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                            )
                        )
                        phoneNumber.add(phone)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            return phoneNumber
        }

        /**
         * Checks only that the contact has a photo data row. It returns the contact's photo
         * sub-directory URI built from contactId without reading the photo, or null when there is
         * no row or no cursor.
         */
        private fun retrieveAvatar(context: Context, contactId: Long): Uri? {
            val cursor = context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " =? AND " +
                        ContactsContract.Data.MIMETYPE + " = '" +
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                arrayOf(contactId.toString()),
                null
            )
            var avatarUri: Uri? = null
            cursor?.apply {
                if (moveToFirst()) {
                    // To get the URI
                    avatarUri = Uri.withAppendedPath(
                        ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, contactId
                        ), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
                    )
                }
                close()
            }
            return avatarUri
        }

        /**
         * Index 1, LOOKUP_KEY, is queried but has no index constant and is never read.
         */
        private val CONTACT_PROJECTION =
            arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
            )

        private const val PROJECTION_ID = 0
        private const val PROJECTION_DISPLAY_NAME = 2
        private const val PROJECTION_HAS_PHONE_NUMBER = 3
    }
}
