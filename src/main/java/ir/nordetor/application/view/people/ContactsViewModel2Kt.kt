@file:JvmName("ContactsViewModel2Kt")

package ir.nordetor.application.view.people

import android.provider.ContactsContract

/**
 * Callers index this array: 0 is the id, 2 is the display name, 3 is the phone flag. Do not
 * reorder it.
 */
internal val PROJECTION = arrayOf(
    ContactsContract.Contacts._ID,
    ContactsContract.Contacts.LOOKUP_KEY,
    ContactsContract.Contacts.DISPLAY_NAME,
    ContactsContract.Contacts.HAS_PHONE_NUMBER,
)
