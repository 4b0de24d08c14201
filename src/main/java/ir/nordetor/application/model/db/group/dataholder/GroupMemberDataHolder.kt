/*
 * List item for PrimeAdapter that pairs a search record with its position state and a postponed
 * delete operation. The position state is a var, so it can change while the record and operation
 * stay fixed.
 */
package ir.nordetor.application.model.db.group.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.base.PostponeOperation

data class GroupMemberDataHolder(
    val data: BisimchiSearchResponseModel.Record,
    var positionState: PositionState,
    val deleteOperation: PostponeOperation
) : PrimeDataHolder()
