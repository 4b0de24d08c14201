/*
 * A header item of the my-activity list, carrying only its position state.
 */
package ir.nordetor.application.model.remote.profile.myactivities.dataholder

import ir.nordetor.application.view.base.PositionState

data class HeaderMyActivityDataHolder(override val positionState: PositionState) :
    BaseMyActivityDataHolder(positionState)
