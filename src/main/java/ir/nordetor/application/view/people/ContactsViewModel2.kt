/*
 * Reads the device's contacts on a background thread and publishes them as a list of
 * PersonDataHolder records through liveData. A call to search stores the pattern and starts
 * process, which loads the first 1000 contacts sorted by display name. For each contact it runs
 * extra provider queries for the first phone number and for a photo row, and it tags each entry
 * with its place in the list. The Factory passes in the Context whose content resolver runs every
 * query.
 */
package ir.nordetor.application.view.people

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.tools.PhoneUtils
import ir.nordetor.application.view.base.PositionState

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * retrieveContacts reads columns by their index in this array (0 for the id, 2 for the display
 * name, 3 for the has-phone flag), so reordering these entries changes what it reads.
 */
internal val PROJECTION = arrayOf(
    ContactsContract.Contacts._ID,
    ContactsContract.Contacts.LOOKUP_KEY,
    ContactsContract.Contacts.DISPLAY_NAME,
    ContactsContract.Contacts.HAS_PHONE_NUMBER,
)

class ContactsViewModel2(private val context: Context) : ViewModel() {
    private val liveData: MutableLiveData<List<PersonDataHolder>> = MutableLiveData()


    // Written by search and read back by searchPattern.
    private var searchPattern: String = ""

    private fun process() {
        // doAsync runs the provider queries off the main thread, and uiThread switches back so
        // that liveData.value, a main-thread setter, can be assigned.
        doAsync {
            val contacts = retrieveContacts(1000, 0)
            uiThread {
                liveData.value = contacts
            }
        }
    }

    internal fun retrieveContacts(
        limit: Int,
        offset: Int
    ): List<PersonDataHolder> {
        val contactsList = arrayListOf<PersonDataHolder>()

        // The paging clause rides on the sort-order argument, so with limit 1000 and offset 0 the
        // provider receives "display_name ASC LIMIT 1000 OFFSET 0".
        val sortOrder: String? = ("${ContactsContract.Contacts.DISPLAY_NAME} ASC " +
                "LIMIT $limit OFFSET $offset")

        val cursor: Cursor? = context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI, // Uri
            PROJECTION, // Projection
            null, // Selection
            null, // Selection args (none).
            sortOrder // Sort order.
        )
        // A null cursor or a cursor with zero rows skips the loop, and an empty list is returned.
        cursor?.let {
            if (it.moveToFirst()) {
                val totalCount = it.count
                var counter = 0
                do {
                    //                Get id
                    val id = it.getLong(
                        it.getColumnIndex(
                            PROJECTION[0]
                        )
                    )
                    val idText = it.getString(
                        it.getColumnIndex(
                            PROJECTION[0]
                        )
                    )
                    val name = it.getString(
                        it.getColumnIndex(
                            PROJECTION[2]
                        )
                    )

                    val hasPhoneNumber =
                        it.getString(
                            it.getColumnIndex(
                                PROJECTION[3]
                            )
                        )//If the returned value is zero, no phone numbers exist for the given contact.
                    var phoneNumber: String? = null
                    // Only contacts flagged with a phone number get the extra phone query; the
                    // others keep null, which becomes an empty mobile below.
                    if (Integer.parseInt(hasPhoneNumber) > 0) {
                        phoneNumber = PhoneUtils.normalizeNullable(retrievePhoneNumber(id))
                    }
                    // This runs for every contact, so each row costs up to two extra provider
                    // queries.
                    val photoSrc = retrieveAvatar(id)


                    // totalCount is the row count of this page. With 3 rows the states are FIRST,
                    // MIDDLE, LAST, and with 1 row the state is SINGLE.
                    val position = if (counter == 0) {
                        if (totalCount == 1) PositionState.SINGLE else PositionState.FIRST
                    } else if (counter == totalCount - 1) {
                        PositionState.LAST
                    } else {
                        PositionState.MIDDLE
                    }

                    // A null name, number or photo URI becomes an empty string, and contacts carry
                    // no geoPoint.
                    contactsList.add(PersonDataHolder(BisimchiSearchResponseModel().Record(idText, name ?: "",
                        mobile = phoneNumber ?: "", avatarLink = photoSrc?.toString() ?: "", geoPoint = null), position))
                    counter++
                } while (it.moveToNext())
            }
            it.close()

        }
        return contactsList
    }


    // Returns the NUMBER of the first phone row for the contact, or null when there is none. No
    // sort order is given, so with several numbers the provider's default order decides which one
    // is first.
    private fun retrievePhoneNumber(contactId: Long): String? {
        val selection: String = ContactsContract.CommonDataKinds.Phone.CONTACT_ID.toString() +
                " =?"
        val selectionArgs: Array<String>? = arrayOf(contactId.toString())


        val phoneCursor: Cursor? = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
            selection,
            selectionArgs,
            null
        )
        var phoneNumber: String? = null
        phoneCursor?.let {
            if (it.moveToFirst()) {
                val phoneIndex = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                phoneNumber = it.getString(phoneIndex)
            }
            it.close()
        }

        return phoneNumber
    }

    // Returns the contact's photo URI only when a photo data row exists for the contact. The id
    // goes in through a ? argument, while the constant MIME type is concatenated into the
    // selection.
    private fun retrieveAvatar(contactId: Long): Uri? {
        val selection: String = ContactsContract.Data.CONTACT_ID.toString() + " =?" + " AND " +
                ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'"
        val selectionArgs: Array<String>? = arrayOf(contactId.toString())


        val cursor: Cursor? = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            null,
            selection,
            selectionArgs,
            null
        )
        var photoSrc: Uri? = null

        cursor?.let {
            if (it.moveToFirst()) {
                val contactUri: Uri =
                    ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contactId
                    )
                photoSrc =
                    Uri.withAppendedPath(
                        contactUri,
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
                    )
            }
            it.close()
        }

        return photoSrc
    }

    // Returns the mutable instance itself, so callers can also write to it.
    fun liveData(): MutableLiveData<List<PersonDataHolder>> {
        return liveData
    }

    fun searchPattern(): String {
        return searchPattern
    }

    // Each call starts a new background load of the whole first page.
    fun search(pattern: String) {
        searchPattern = pattern
        process()
    }

    // create ignores modelClass and always builds ContactsViewModel2, so this factory must only be
    // asked for that type.
    class Factory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ContactsViewModel2(context) as T
        }
    }

}
