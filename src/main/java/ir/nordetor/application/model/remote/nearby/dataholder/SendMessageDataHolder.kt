/*
 * Pairs a search record with its PositionState; isChecked starts false and, as a constructor var,
 * changes equals and hashCode when toggled.
 */
package ir.nordetor.application.model.remote.nearby.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.view.base.PositionState

data class SendMessageDataHolder(val data: BisimchiSearchResponseModel.Record, val positionState: PositionState, var isChecked:Boolean=false):PrimeDataHolder()
