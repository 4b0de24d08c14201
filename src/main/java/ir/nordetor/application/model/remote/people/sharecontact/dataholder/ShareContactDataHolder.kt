/*
 * Holds one ShareContactItemEnum entry as a PrimeDataHolder item.
 */
package ir.nordetor.application.model.remote.people.sharecontact.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactItemEnum

data class ShareContactDataHolder(
    val shareContactItem: ShareContactItemEnum,
    var isChecked: Boolean = false
) : PrimeDataHolder()
