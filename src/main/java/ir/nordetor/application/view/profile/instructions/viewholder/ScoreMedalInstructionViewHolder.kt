/*
 * Shows one score medal instruction as a card row with its name, required score, prerequisite
 * medal (or fallback text) and an image loaded from its url. As in the plain score row, the init
 * block sends card touches to the row, and bindDataToView fills the content before choosing
 * margins, padding and the question icon from positionState. The LAST row also replaces the score
 * text and mirrors the icon.
 */
package ir.nordetor.application.view.profile.instructions.viewholder

import android.view.View
import android.widget.FrameLayout
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.instructions.dataholder.ScoreMedalInstructionDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import kotlinx.android.synthetic.main.list_item_instruction_score_medal.view.*

class ScoreMedalInstructionViewHolder(delegate: PrimeDelegate) : PrimeViewHolder<ScoreMedalInstructionDataHolder>(delegate, R.layout.list_item_instruction_score_medal){

    init {
        // Forward card touches to the item view so the whole row handles them
        itemView.cardView.setOnTouchListener { _, motionEvent ->
            itemView.onTouchEvent(motionEvent)
            // Consuming the event here leaves the row's handling as the only one applied.
            true
        }
    }

    override fun bindDataToView(dataHolder: ScoreMedalInstructionDataHolder) {
        with(itemView){

            titleTextView.text = dataHolder.data.scoreMedalName
            scoreThresholdTextView.text = dataHolder.data.requireScore
            // A null prerequisite falls back to fixed text instead of leaving the field blank.
            prerequisiteTextView.text = dataHolder.data.requireMedalName ?: "ندارد"
            imageView.loadImage(dataHolder.data.url)

            // 16dp is cut to whole pixels after scaling, so at 2.75 the margin is 44.
            val margin = dp2px(context, 16f).toInt()

            val params = cardView.layoutParams as FrameLayout.LayoutParams

            // Negative margins make adjacent cards overlap into one continuous block
            when(dataHolder.positionState){
                PositionState.FIRST, PositionState.MIDDLE -> {
                    // INVISIBLE keeps the icon's space, so the row lays out the same whether or
                    // not the icon shows.
                    question.visibility = View.INVISIBLE
                    params.topMargin = - margin
                    params.bottomMargin = params.topMargin

                    cardView.setContentPadding(0, margin, 0, margin)
                }

                PositionState.LAST -> {
                    // This overwrites the requireScore set above, so the last row never shows its
                    // own required score.
                    scoreThresholdTextView.text = "سفارشی"

                    question.visibility = View.VISIBLE
                    // A 180 degree turn about the Y axis shows the icon mirrored left to right.
                    question.rotationY = 180f

                    params.topMargin = - margin
                    params.bottomMargin = 0
                    cardView.setContentPadding(0, margin, 0, 0)
                }

                PositionState.SINGLE -> {
                    // Each branch sets the icon's visibility, since a recycled holder may come
                    // from a LAST row where it was shown.
                    question.visibility = View.INVISIBLE
                    params.topMargin = 0
                    params.bottomMargin = 0
                    cardView.setContentPadding(0, 0, 0, 0)
                }
            }

        }
    }

}
