/*
 * Wraps one BisimchiSearchResponseModel.Record with a PositionState as a PrimeDataHolder item, and
 * data-class equality compares both fields.
 */
package ir.nordetor.application.model.remote.people.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.view.base.PositionState

data class PersonDataHolder(
    val data: BisimchiSearchResponseModel.Record,
    val positionState: PositionState
) : PrimeDataHolder()
