/*
 * Pairs one score-medal entry of the club help response with its position state; as a data class,
 * equality compares both fields.
 */
package ir.nordetor.application.model.remote.profile.instructions.dataholder

import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.view.base.PositionState

data class ScoreMedalInstructionDataHolder(
    val data: ClubHelpResponseModel.ScoreMedal,
    override val positionState: PositionState
) : BaseInstructionDataHolder(positionState)
