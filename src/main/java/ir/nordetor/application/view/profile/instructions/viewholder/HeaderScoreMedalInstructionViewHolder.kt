/*
 * Binds a score-medal section header: the arrow image tracks the expand flag, and the card's
 * margins and padding follow the position state. The top margin is 8dp in every state. FIRST also
 * gets a -16dp bottom margin with matching 16dp bottom padding, which pulls the next row up by
 * 16dp, while SINGLE and every other state zero both.
 */
package ir.nordetor.application.view.profile.instructions.viewholder

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderScoreMedalInstructionDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.base.PositionState

class HeaderScoreMedalInstructionViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<HeaderScoreMedalInstructionDataHolder>(
        delegate,
        R.layout.list_item_header_score_medal_instruction

    ) {

    override fun bindDataToView(dataHolder: HeaderScoreMedalInstructionDataHolder) {
        with(itemView) {

            findViewById<AppCompatImageView>(R.id.arrowImageView).setImageResource(
                if (dataHolder.expand) R.drawable.ic_arrow_down_green_24dp
                else R.drawable.ic_arrow_up_green_24dp
            )

            val oneDp = dp2px(itemView.context, 1f)
            val cardView = findViewById<CardView>(R.id.cardView)
            val layoutParams = cardView.layoutParams as FrameLayout.LayoutParams
            // Example: if dp2px returns 3.0f, FIRST sets topMargin 24, bottomMargin -48 and bottom
            // padding 48, while SINGLE sets 24, 0 and 0.
            when (dataHolder.positionState) {
                PositionState.FIRST -> {
                    layoutParams.topMargin = (oneDp * 8).toInt()
                    layoutParams.bottomMargin = (-oneDp * 16).toInt()
                    cardView.setContentPadding(0, 0, 0, (oneDp * 16).toInt())
                }
                PositionState.SINGLE -> {
                    layoutParams.topMargin = (oneDp * 8).toInt()
                    layoutParams.bottomMargin = 0
                    cardView.setContentPadding(0, 0, 0, 0)
                }
                else -> {
                    // The else branch repeats SINGLE, so MIDDLE, LAST or any other state also
                    // resets values that a recycled FIRST view left behind.
                    layoutParams.topMargin = (oneDp * 8).toInt()
                    layoutParams.bottomMargin = 0
                    cardView.setContentPadding(0, 0, 0, 0)
                }
            }
        }
    }
}
