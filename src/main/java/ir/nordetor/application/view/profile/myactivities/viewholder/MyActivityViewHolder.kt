/*
 * Binds one activity row in the same stacked-card list. It fills the index, title and score text,
 * then applies the same position-dependent margins and padding as the header holder. Cards in a
 * run overlap by 16 dp, and their content is padded away from the overlap. Touches on the card are
 * forwarded to the item view and consumed.
 */
package ir.nordetor.application.view.profile.myactivities.viewholder

import android.annotation.SuppressLint
import android.widget.FrameLayout

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.myactivities.dataholder.MyActivityDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.base.PositionState

import kotlinx.android.synthetic.main.list_item_my_activity.view.*

@SuppressLint("ClickableViewAccessibility")
class MyActivityViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<MyActivityDataHolder>(delegate, R.layout.list_item_my_activity) {

    init {
        itemView.cardView.setOnTouchListener { _, event ->
            itemView.onTouchEvent(event)
            true
        }
    }

    override fun bindDataToView(dataHolder: MyActivityDataHolder) {
        with(itemView) {
            // The number shown comes from the holder's listPosition, not from the adapter's own
            // position for this row.
            indexTextView.text = dataHolder.listPosition.toString()
            titleTextView.text = dataHolder.data.scoreName
            // The score text is parsed with toInt(), and positive values get a leading plus, so
            // "5" shows "+5" while "0" and "-3" show unchanged. A string that is not an integer
            // throws NumberFormatException here.
            scoreTextView.text = if (dataHolder.data.score.toInt() > 0) {
                "+${dataHolder.data.score}"
            } else {
                dataHolder.data.score
            }
            // 1dp in pixels. At density 3.0, 16 * oneDp is 48 px.
            val oneDp = context.dp2px(1F)
            with(cardView.layoutParams as FrameLayout.LayoutParams) {
                when (dataHolder.positionState) {
                    PositionState.FIRST -> {
                        topMargin = 0
                        bottomMargin = (-16 * oneDp).toInt()
                        cardView.setContentPadding(0, 0, 0, (16 * oneDp).toInt())
                    }
                    // A middle card overlaps both neighbours, so it needs negative margins and 16
                    // dp of padding on both sides.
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
                    // A lone card has no neighbours to overlap, so both margins are zero.
                    PositionState.SINGLE -> {
                        topMargin = 0
                        bottomMargin = 0
                    }
                }
            }
        }
    }
}
