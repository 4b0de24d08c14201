/*
 * Pairs one score detail record with its position state, as an item of the
 * BaseMyActivityDataHolder family.
 */
package ir.nordetor.application.model.remote.profile.myactivities.dataholder

import ir.nordetor.application.model.remote.response.users.ScoreDetailResponseModel
import ir.nordetor.application.view.base.PositionState

data class MyActivityDataHolder(
    val data: ScoreDetailResponseModel.Record,
    override val positionState: PositionState
) :
    BaseMyActivityDataHolder(positionState)
