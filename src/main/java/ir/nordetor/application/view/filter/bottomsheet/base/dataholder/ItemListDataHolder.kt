/*
 * Pairs an id with the title a row shows; Serializable, so it fits Bundle extras.
 */
package ir.nordetor.application.view.filter.bottomsheet.base.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import java.io.Serializable

data class ItemListDataHolder(
    val id: String,
    val title: String
) : PrimeDataHolder(), Serializable
