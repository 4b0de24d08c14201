/*
 * Wraps a person search record and position state as a PrimeAdapter item.
 */
package ir.nordetor.application.model.remote.group.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.view.base.PositionState

data class AddMemberGroupDataHolder(
    val data: BisimchiSearchResponseModel.Record,
    val positionState: PositionState,
    var isChecked : Boolean = false
): PrimeDataHolder()
