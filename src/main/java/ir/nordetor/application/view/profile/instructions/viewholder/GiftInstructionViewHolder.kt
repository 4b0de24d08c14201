/*
 * Binds one gift row: the gift name, the required score, the required medal name or a fixed
 * fallback string when it is null, and an image loaded from the row's url. It then shapes the card
 * from the row's position state. Consecutive gift cards overlap by 16dp through negative margins,
 * and equal content padding keeps their content clear of the overlap.
 */
package ir.nordetor.application.view.profile.instructions.viewholder

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.instructions.dataholder.GiftInstructionDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState

class GiftInstructionViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<GiftInstructionDataHolder>(delegate, R.layout.list_item_instruction_gift) {

    init {
        // Card touches are passed to the row view's own onTouchEvent and then consumed by
        // returning true, so the card's own touch handling never runs.
        itemView.findViewById<CardView>(R.id.cardView).setOnTouchListener { _, motionEvent ->
            itemView.onTouchEvent(motionEvent)
            true
        }
    }

    override fun bindDataToView(dataHolder: GiftInstructionDataHolder) {
        with(itemView) {
            findViewById<AppCompatTextView>(R.id.titleTextView).text = dataHolder.data.giftName
            findViewById<AppCompatTextView>(R.id.scoreThresholdTextView).text = dataHolder.data.requireScore
            findViewById<AppCompatTextView>(R.id.prerequisiteTextView).text = dataHolder.data.requireMedalName ?: "ندارد"
            findViewById<AppCompatImageView>(R.id.imageView).loadImage(dataHolder.data.url)
            // 1dp is multiplied first and then cut to an int, so a fractional pixel is dropped
            // only after scaling.
            val oneDp = dp2px(itemView.context, 1f)
            val cardView = findViewById<CardView>(R.id.cardView)
            // The cast requires the card's parent to be a FrameLayout and throws
            // ClassCastException otherwise; the existing params object is edited in place.
            val layoutParams = cardView.layoutParams as FrameLayout.LayoutParams
            // Any other position state matches no branch, so the margins and padding keep whatever
            // an earlier bind of this recycled view set.
            when (dataHolder.positionState) {
                PositionState.FIRST, PositionState.MIDDLE -> {
                    // Example: if dp2px returns 2.5f, -oneDp * 16 is -40.0, which gives a -40px
                    // margin and 40px padding.
                    layoutParams.bottomMargin = (-oneDp * 16).toInt()
                    layoutParams.topMargin = (-oneDp * 16).toInt()
                    cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, (oneDp * 16).toInt())
                }
                PositionState.LAST -> {
                    layoutParams.bottomMargin = 0
                    layoutParams.topMargin = (-oneDp * 16).toInt()
                    cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, 0)
                }
                PositionState.SINGLE -> {
                    layoutParams.bottomMargin = 0
                    layoutParams.topMargin = 0
                    cardView.setContentPadding(0, 0, 0, 0)
                }
                else -> {
                }
            }
        }
    }
}
