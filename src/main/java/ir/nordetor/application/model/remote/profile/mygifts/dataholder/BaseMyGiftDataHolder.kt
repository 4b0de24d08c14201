/*
 * Base type for rows in the my-gifts list, a PrimeDataHolder that carries each row's
 * PositionState.
 */
package ir.nordetor.application.model.remote.profile.mygifts.dataholder

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.view.base.PositionState

abstract class BaseMyGiftDataHolder(open val positionState: PositionState): PrimeDataHolder()
