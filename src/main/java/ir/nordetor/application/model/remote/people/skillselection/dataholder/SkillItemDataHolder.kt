/*
 * Wraps a skill record as a PrimeAdapter item with a mutable checked flag; as a data class,
 * changing checked also changes equals and hashCode.
 */
package ir.nordetor.application.model.remote.people.skillselection.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel

data class SkillItemDataHolder(
    val data: SkillsResponseModel.Record,
    var checked: Boolean = false
) : PrimeDataHolder()
