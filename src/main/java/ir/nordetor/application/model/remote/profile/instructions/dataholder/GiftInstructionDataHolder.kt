/*
 * Pairs a ClubHelpResponseModel Gift record with its PositionState, which is also forwarded to the
 * base class, as one instruction list item.
 */
package ir.nordetor.application.model.remote.profile.instructions.dataholder

import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.view.base.PositionState

data class GiftInstructionDataHolder(
    val data: ClubHelpResponseModel.Gift,
    override val positionState: PositionState
) : BaseInstructionDataHolder(positionState)
