/*
 * Holds one search record for a list row, its position within its group, which sets the row's
 * margins, and a mutable checked flag that the row shows when bound.
 */
package ir.nordetor.application.view.group.selectgroupmembers.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.view.base.PositionState

data class SelectGroupMemberDataHolder(
    val data: BisimchiSearchResponseModel.Record,
    val positionState: PositionState,
    var isChecked: Boolean = false
) : PrimeDataHolder()
