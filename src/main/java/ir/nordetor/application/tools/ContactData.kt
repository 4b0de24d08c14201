package ir.nordetor.application.tools

import android.net.Uri

/**
 * A phone contact: its id, name, normalized numbers and avatar.
 */
data class ContactData(val id: Long, val name: String, val phones: List<String>, val avatar: Uri?)
