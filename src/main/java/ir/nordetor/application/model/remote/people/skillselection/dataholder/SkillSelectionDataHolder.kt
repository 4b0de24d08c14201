/*
 * Wraps a skill record as a PrimeAdapter item with no selection state, so equality follows the
 * record alone.
 */
package ir.nordetor.application.model.remote.people.skillselection.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel

data class SkillSelectionDataHolder(val record: SkillsResponseModel.Record): PrimeDataHolder()
