/*
 * Pairs one search record with its PositionState so a PrimeAdapter list can bind one row from it.
 */
package ir.nordetor.application.model.remote.nearby.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.view.base.PositionState

data class  AroundMeDataHolder(val data:BisimchiSearchResponseModel.Record,val positionState: PositionState):PrimeDataHolder()
