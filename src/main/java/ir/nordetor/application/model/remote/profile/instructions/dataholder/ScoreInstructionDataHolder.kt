/*
 * Pairs one score entry of the club help response with its position state, passing that state up
 * to BaseInstructionDataHolder.
 */
package ir.nordetor.application.model.remote.profile.instructions.dataholder

import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.view.base.PositionState

data class ScoreInstructionDataHolder(
    val data: ClubHelpResponseModel.Score,
    override val positionState: PositionState
) : BaseInstructionDataHolder(positionState)
