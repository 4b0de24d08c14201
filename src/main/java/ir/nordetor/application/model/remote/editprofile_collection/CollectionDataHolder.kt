/*
 * Wraps one collection record as a PrimeAdapter list item with a PositionState. isChecked, the
 * only var, defaults to false and counts in equals and hashCode.
 */
package ir.nordetor.application.model.remote.editprofile_collection

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.view.base.PositionState

data class CollectionDataHolder(
    val data: CollectionsResponseModel.Record,
    val positionState: PositionState,
    var isChecked: Boolean = false
): PrimeDataHolder()
