/*
 * Common PrimeDataHolder base for my-activity items; positionState is open so data-class
 * subclasses can override it.
 */
package ir.nordetor.application.model.remote.profile.myactivities.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.base.PositionState

abstract class BaseMyActivityDataHolder(open val positionState: PositionState) :
    PrimeDataHolder()
