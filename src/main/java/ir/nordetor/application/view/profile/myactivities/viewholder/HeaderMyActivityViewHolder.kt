/*
 * Binds a header card in a vertically stacked list so that it joins its neighbouring cards. The
 * constructor routes touches on the card to the item view. Each bind reads the holder's position
 * state and sets the card's vertical margins and content padding. A first, middle or last card
 * then overlaps its neighbours by 16 dp while its content stays clear of the overlap.
 */
package ir.nordetor.application.view.profile.myactivities.viewholder

import android.annotation.SuppressLint
import android.widget.FrameLayout

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.myactivities.dataholder.HeaderMyActivityDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.base.PositionState

import kotlinx.android.synthetic.main.list_item_header_my_activity.view.*

@SuppressLint("ClickableViewAccessibility")
class HeaderMyActivityViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<HeaderMyActivityDataHolder>(delegate, R.layout.list_item_header_my_activity) {

    init {
        // Touches on the card are handed to the item view, and returning true consumes the event,
        // so the card's own touch handling never runs.
        itemView.cardView.setOnTouchListener { _, event ->
            itemView.onTouchEvent(event)
            true
        }
    }

    override fun bindDataToView(dataHolder: HeaderMyActivityDataHolder) {
        with(itemView) {
            // One dp in pixels. At density 2.75, 16 * oneDp is 44 px.
            val oneDp = context.dp2px(1F)
            with(cardView.layoutParams as FrameLayout.LayoutParams) {
                when (dataHolder.positionState) {
                    PositionState.FIRST -> {
                        topMargin = 0
                        // A negative bottom margin pulls the next card up by 16 dp, and the
                        // matching bottom padding keeps this card's content out of the strip that
                        // the next card covers.
                        bottomMargin = (-16 * oneDp).toInt()
                        cardView.setContentPadding(0, 0, 0, (16 * oneDp).toInt())
                    }
                    PositionState.MIDDLE -> {
                        bottomMargin = (-16 * oneDp).toInt()
                        topMargin = (-16 * oneDp).toInt()
                        cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
                    }
                    PositionState.LAST -> {
                        topMargin = (-16 * oneDp).toInt()
                        bottomMargin = 0
                        cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
                    }
                    // Both margins are set explicitly because a recycled view still carries the
                    // values from its previous bind.
                    PositionState.SINGLE -> {
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }
        }
    }
}
