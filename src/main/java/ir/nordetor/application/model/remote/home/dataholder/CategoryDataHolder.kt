/*
 * Wraps one skills record as a PrimeAdapter item; equality follows that record.
 */
package ir.nordetor.application.model.remote.home.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel

data class CategoryDataHolder(
    val data: SkillsResponseModel.Record
): PrimeDataHolder()
