/*
 * Draws one gift row: its position number, caption and medal status. It then sets the card's
 * margins and padding from the row's place in its group, so cards in a group overlap by 16dp. The
 * touch handling and the layout rules are the same as for the header row, so a change here should
 * usually be made there too.
 */
package ir.nordetor.application.view.profile.mygifts.viewholder

import android.widget.FrameLayout
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.mygifts.dataholder.MyGiftDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.view.base.PositionState
import kotlinx.android.synthetic.main.list_item_my_gift.view.*

class MyGiftViewHolder(delegate: PrimeDelegate) : PrimeViewHolder<MyGiftDataHolder>(
    delegate,
    R.layout.list_item_my_gift
) {
    init {
        // Touches are passed to the row view, and the card consumes them, so its own touch
        // handling is skipped.
        itemView.cardView.setOnTouchListener { _, event ->
            itemView.onTouchEvent(event)
            return@setOnTouchListener true
        }
    }


    override fun bindDataToView(dataHolder: MyGiftDataHolder) {
        // The number shown is the row's listPosition as a decimal string, not the adapter
        // position.
        itemView.indexTextView.text = dataHolder.listPosition.toString()
        itemView.titleTextView.text = dataHolder.data.giftCaption
        itemView.statusTextView.text = dataHolder.data.userGiftMedalStatus
        // The 1dp value is scaled by 16 before it is cut to whole pixels. For example, a value of
        // 2.75 gives an overlap of 44px.
        val oneDp = dp2px(itemView.context, 1f)

        with(itemView.cardView) {
            // The parent must be a FrameLayout or this cast fails, and the margins are set on the
            // existing params object.
            val params = itemView.cardView.layoutParams as FrameLayout.LayoutParams
            when (dataHolder.positionState) {
                PositionState.FIRST -> {
                    params.topMargin = 0
                    // The first row reaches 16dp down into the next card and pads its bottom by
                    // the same amount to keep its text visible.
                    params.bottomMargin = (-oneDp * 16).toInt()
                    itemView.cardView.setContentPadding(0, 0, 0, (oneDp * 16).toInt())

                }
                PositionState.MIDDLE -> {
                    // Middle rows overlap in both directions, so both margins are negative and
                    // both paddings are set.
                    params.topMargin = (-oneDp * 16).toInt()
                    params.bottomMargin = (-oneDp * 16).toInt()
                    itemView.cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, (oneDp * 16).toInt())
                }
                PositionState.LAST -> {
                    // The last row reaches only upward, so its bottom margin goes back to zero.
                    params.topMargin = (-oneDp * 16).toInt()
                    params.bottomMargin = 0
                    itemView.cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, 0)
                }

                // A single row has no neighbours in its group, so both margins are zero.
                PositionState.SINGLE -> {
                    params.topMargin = 0
                    params.bottomMargin = 0
                }
            }

        }

    }
}
