/*
 * Header item for the score medal instructions, carrying a PositionState and an expand flag that
 * starts true.
 */
package ir.nordetor.application.model.remote.profile.instructions.dataholder

import ir.nordetor.application.view.base.PositionState

data class HeaderScoreMedalInstructionDataHolder(
    override val positionState: PositionState,
    var expand: Boolean = true
) : BaseInstructionDataHolder(positionState)
