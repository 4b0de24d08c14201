/*
 * Pairs a person search record with its deleteOperation as one PrimeAdapter item; data-class
 * equality compares both fields, not only the record.
 */
package ir.nordetor.application.model.remote.home.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.view.base.PostponeOperation

data class SelectedPersonDataHolder(
    val data: BisimchiSearchResponseModel.Record,
    val deleteOperation: PostponeOperation
): PrimeDataHolder()
