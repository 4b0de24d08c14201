/*
 * Binds a score section header: the arrow points down when expand is set and up otherwise, and the
 * card layout follows its position state. Unlike the gift and medal headers, this header's top
 * margin is always 0. FIRST alone gets a -16dp bottom margin and 16dp bottom padding so the card
 * overlaps the row below, and every other state clears both.
 */
package ir.nordetor.application.view.profile.instructions.viewholder

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderScoreInstructionDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.base.PositionState

class HeaderScoreInstructionViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<HeaderScoreInstructionDataHolder>(
        delegate,
        R.layout.list_item_header_score_instruction

    ) {

    override fun bindDataToView(dataHolder: HeaderScoreInstructionDataHolder) {
        with(itemView) {

            // Example: expand true gives ic_arrow_down_green_24dp and false gives
            // ic_arrow_up_green_24dp; nothing else in this holder reads expand.
            findViewById<AppCompatImageView>(R.id.arrowImageView).setImageResource(
                if (dataHolder.expand) R.drawable.ic_arrow_down_green_24dp
                else R.drawable.ic_arrow_up_green_24dp
            )

            val oneDp = dp2px(itemView.context, 1f)
            val cardView = findViewById<CardView>(R.id.cardView)
            val layoutParams = cardView.layoutParams as FrameLayout.LayoutParams
            when (dataHolder.positionState) {
                PositionState.FIRST -> {
                    layoutParams.topMargin = 0
                    layoutParams.bottomMargin = (-oneDp * 16).toInt()
                    cardView.setContentPadding(0, 0, 0, (oneDp * 16).toInt())
                }
                PositionState.SINGLE -> {
                    layoutParams.topMargin = 0
                    layoutParams.bottomMargin = 0
                    cardView.setContentPadding(0, 0, 0, 0)
                }
                else -> {
                    // Every field is set in each branch, so a recycled view that was earlier bound
                    // as FIRST loses its negative margin and padding.
                    layoutParams.topMargin = 0
                    layoutParams.bottomMargin = 0
                    cardView.setContentPadding(0, 0, 0, 0)
                }
            }
        }
    }
}
