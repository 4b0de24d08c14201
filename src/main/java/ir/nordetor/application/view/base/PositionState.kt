package ir.nordetor.application.view.base

/**
 * Where a row sits in its list, for drawing the list's rounded ends.
 */
enum class PositionState { FIRST, MIDDLE, LAST, SINGLE }

/**
 * A list of one gives SINGLE, index 0 FIRST, index size - 1 LAST, any other index MIDDLE.
 */
fun positionState(size: Int, index: Int): PositionState = when {
    size == 1 -> PositionState.SINGLE
    index == 0 -> PositionState.FIRST
    index == size - 1 -> PositionState.LAST
    else -> PositionState.MIDDLE
}

/**
 * The same rule with the receiver as the list size.
 */
@JvmName("positionStateOfSize")
fun Int.positionState(index: Int): PositionState = positionState(this, index)
