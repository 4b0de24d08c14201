/*
 * Header row of the my-gifts list, holding only its PositionState and overriding the base property
 * with it.
 */
package ir.nordetor.application.model.remote.profile.mygifts.dataholder

import ir.nordetor.application.view.base.PositionState

data class HeaderMyGiftDataHolder(override val positionState: PositionState) : BaseMyGiftDataHolder(positionState)
