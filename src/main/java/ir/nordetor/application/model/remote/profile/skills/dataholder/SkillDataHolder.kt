/*
 * Wraps one ArzyabiScoreResponseModel.Record as a PrimeDataHolder so it can be bound as a list
 * row, with data-class equality that follows the record.
 */
package ir.nordetor.application.model.remote.profile.skills.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.model.remote.response.persons.ArzyabiScoreResponseModel

data class SkillDataHolder(
    val data: ArzyabiScoreResponseModel.Record
) : PrimeDataHolder()
