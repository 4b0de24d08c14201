/*
 * Adapter row data pairing a FilterItem with a subtitle that can be replaced without rebuilding
 * the holder.
 */
package ir.nordetor.application.model.remote.bottomsheet.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem

data class FilterDataHolder(
    val filterItem: FilterItem,
    var subtitle: String
) : PrimeDataHolder()
