/*
 * Wraps one change log result so the adapter can show it as a list row.
 */
package ir.nordetor.application.view.changehistory.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.apps.ChangeLogResponseModel

data class ChangeHistoryDataHolder(val record: ChangeLogResponseModel.Result) : PrimeDataHolder()
