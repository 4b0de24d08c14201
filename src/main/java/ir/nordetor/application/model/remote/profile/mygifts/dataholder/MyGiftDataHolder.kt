/*
 * Gift row of the my-gifts list, pairing one GiftListResponseModel.Result with its PositionState;
 * as a data class it compares and hashes by both values.
 */
package ir.nordetor.application.model.remote.profile.mygifts.dataholder

import ir.nordetor.application.model.remote.response.users.GiftListResponseModel
import ir.nordetor.application.view.base.PositionState

data class MyGiftDataHolder(
    val data: GiftListResponseModel.Result,
    override val positionState: PositionState
) : BaseMyGiftDataHolder(positionState)
