/*
 * Binds one score instruction (name, added points and monthly cap) into a card row, then sets the
 * card's margins and padding from where the row sits in its group. The init block runs once per
 * holder and routes card touches to the row. bindDataToView runs on every bind: it fills the text
 * first and then picks the layout values from positionState.
 */
package ir.nordetor.application.view.profile.instructions.viewholder

import android.widget.FrameLayout
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.instructions.dataholder.ScoreInstructionDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.base.PositionState
import kotlinx.android.synthetic.main.list_item_instruction_score.view.*

class ScoreInstructionViewHolder(delegate: PrimeDelegate) : PrimeViewHolder<ScoreInstructionDataHolder>(delegate, R.layout.list_item_instruction_score){

    init {
        // Forward card touches to the item view so the whole row handles them
        itemView.cardView.setOnTouchListener { _, motionEvent ->
            itemView.onTouchEvent(motionEvent)
            // Returning true consumes the event at the card, so only the item view's own handling
            // of it takes effect.
            true
        }
    }

    override fun bindDataToView(dataHolder: ScoreInstructionDataHolder) {
        with(itemView){

            titleTextView.text = dataHolder.data.scoreName
            scoreTextView.text = dataHolder.data.plusScore
            scoreThresholdTextView.text = dataHolder.data.maxScoreInMonth

            // 16dp is cut to whole pixels after scaling, so at 2.75 the margin is 44.
            val margin = dp2px(context, 16f).toInt()

            // The cast throws ClassCastException unless the card's parent supplies FrameLayout
            // params, and the margins are changed on this existing params object in place.
            val params = cardView.layoutParams as FrameLayout.LayoutParams

            // Negative margins make adjacent cards overlap into one continuous block
            when(dataHolder.positionState){
                PositionState.FIRST, PositionState.MIDDLE -> {
                    params.topMargin = - margin
                    // Every branch sets both margins and the padding, because a recycled holder
                    // keeps whatever an earlier bind left. With margin 44, FIRST and MIDDLE get
                    // -44 above and below, and 44 padding keeps the content clear of the overlap.
                    params.bottomMargin = params.topMargin

                    cardView.setContentPadding(0, margin, 0, margin)
                }

                PositionState.LAST -> {
                    params.topMargin = - margin
                    params.bottomMargin = 0
                    cardView.setContentPadding(0, margin, 0, 0)
                }

                PositionState.SINGLE -> {
                    params.topMargin = 0
                    params.bottomMargin = 0
                    // A lone card clears every offset so it keeps its plain bounds.
                    cardView.setContentPadding(0, 0, 0, 0)
                }
            }

        }
    }

}
