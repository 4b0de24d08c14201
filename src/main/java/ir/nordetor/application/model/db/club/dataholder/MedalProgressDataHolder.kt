package ir.nordetor.application.model.db.club.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.view.base.PositionState

/**
 * One medal of the club's medal strip, with its place in the strip.
 */
data class MedalProgressDataHolder(
    val data: ClubHelpResponseModel.ScoreMedal,
    val positionState: PositionState,
    var isSelected: Boolean
) : PrimeDataHolder()
