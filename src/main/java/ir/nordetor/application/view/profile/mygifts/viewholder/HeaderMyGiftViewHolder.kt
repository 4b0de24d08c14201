/*
 * Draws a header row in the gifts list by setting its card's margins and content padding from the
 * row's place in its group. Neighbouring cards are pulled 16dp into each other, and the card pads
 * by the same amount so its content stays clear of the overlap. Touches on the card are passed on
 * to the row view.
 */
package ir.nordetor.application.view.profile.mygifts.viewholder

import android.widget.FrameLayout
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.mygifts.dataholder.HeaderMyGiftDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.base.PositionState
import kotlinx.android.synthetic.main.list_item_header_my_gift.view.*

class HeaderMyGiftViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<HeaderMyGiftDataHolder>(delegate, R.layout.list_item_header_my_gift) {

    init {
        // Touches on the card go to the row view, so the whole row responds to them. Returning
        // true consumes the event, so the card's own touch handling never runs.
        itemView.cardView.setOnTouchListener { _, event ->
            itemView.onTouchEvent(event)
            return@setOnTouchListener true
        }
    }

    override fun bindDataToView(dataHolder: HeaderMyGiftDataHolder) {
        // The 1dp value is scaled by 16 before it is cut to whole pixels. If dp2px returns 1.5,
        // the result is 24px.
        val oneDp = dp2px(itemView.context, 1f)
        with(itemView.cardView) {
            // The cast needs the card's parent to be a FrameLayout. The margins are changed on
            // this params object directly.
            val params = itemView.cardView.layoutParams as FrameLayout.LayoutParams
            when (dataHolder.positionState) {
                PositionState.FIRST -> {
                    params.topMargin = 0
                    // A negative bottom margin pulls the next row up under this card. The matching
                    // bottom padding keeps content out of that 16dp strip.
                    params.bottomMargin = (-oneDp * 16).toInt()
                    itemView.cardView.setContentPadding(0, 0, 0, (oneDp * 16).toInt())

                }
                PositionState.MIDDLE -> {
                    // A middle row overlaps both neighbours, so it gets negative margins and
                    // padding on both sides.
                    params.topMargin = (-oneDp * 16).toInt()
                    params.bottomMargin = (-oneDp * 16).toInt()
                    itemView.cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, (oneDp * 16).toInt())
                }
                PositionState.LAST -> {
                    params.topMargin = (-oneDp * 16).toInt()
                    params.bottomMargin = 0
                    itemView.cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, 0)
                }

                // A row alone in its group gets zero margins, so it overlaps nothing.
                PositionState.SINGLE -> {
                    params.topMargin = 0
                    params.bottomMargin = 0
                }
            }

        }
    }
}
