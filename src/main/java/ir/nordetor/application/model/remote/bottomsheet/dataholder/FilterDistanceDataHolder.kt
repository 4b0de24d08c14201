/*
 * Adapter row data holding a FilterItem's chosen range as start and end indices plus display
 * strings.
 */
package ir.nordetor.application.model.remote.bottomsheet.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem

/**
 * All four vars feed equals and hashCode, so changing them changes equality.
 */
data class FilterDistanceDataHolder(
    val filterItem: FilterItem,
    var startIndex: Int,
    var endIndex: Int,
    var startValue: String,
    var endValue: String
) :
    PrimeDataHolder()
