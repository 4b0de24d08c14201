/*
 * Header item for the score instructions, carrying a PositionState and an expand flag that starts
 * true.
 */
package ir.nordetor.application.model.remote.profile.instructions.dataholder

import ir.nordetor.application.view.base.PositionState

data class HeaderScoreInstructionDataHolder(
    override val positionState: PositionState,
    var expand: Boolean = true
) : BaseInstructionDataHolder(positionState)
