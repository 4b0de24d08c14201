/*
 * Gives every instruction list item a PositionState, which each subclass overrides with its own
 * constructor property.
 */
package ir.nordetor.application.model.remote.profile.instructions.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.base.PositionState

abstract class BaseInstructionDataHolder(open val positionState: PositionState) : PrimeDataHolder()
