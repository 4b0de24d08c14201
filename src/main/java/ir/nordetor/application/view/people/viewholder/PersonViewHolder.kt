/*
 * Binds a contact card in a PrimeAdapter list: name and family, first phone, province, city,
 * score, avatar and the two favorite icons. Call and message taps go to an optional callback. The
 * listeners are set once in init and read the currently bound dataHolder, so recycled rows always
 * report the person they now show. Each bind also sets the card's margins and content padding from
 * the holder's PositionState, so cards in a group overlap by 16dp at their shared edges.
 */
package ir.nordetor.application.view.people.viewholder

import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.people.callback.IPersonViewHolderCallback

class PersonViewHolder(delegate: PrimeDelegate, callback: IPersonViewHolderCallback?) :
    PrimeViewHolder<PersonDataHolder>(delegate, R.layout.list_item_contact) {

    init {
        // Does nothing when no callback was given; otherwise it hands over the holder bound at the
        // moment of the tap.
        itemView.findViewById<AppCompatImageView>(R.id.callImageView).setOnClickListener {
            if (callback != null) {
                callback.onCallClicked(dataHolder!!)
            }
        }

        itemView.findViewById<AppCompatImageView>(R.id.messageImageView).setOnClickListener {
            if (callback != null) {
                callback.onMessageClicked(dataHolder!!)
            }
        }

        // Touches on the content layout are handed to the item view's own onTouchEvent. Returning
        // true marks each one as consumed, so the layout's own onTouchEvent never runs.
        itemView.findViewById<RelativeLayout>(R.id.contentRelativeLayout).setOnTouchListener { _, event ->
            itemView.onTouchEvent(event)

            return@setOnTouchListener true
        }
    }

    override fun bindDataToView(dataHolder: PersonDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.nameTextView).text = dataHolder.data.name + " " + dataHolder.data.family
        itemView.findViewById<AppCompatTextView>(R.id.phoneTextView).text = dataHolder.data.mobile.firstPhoneOccurrence()
        itemView.findViewById<AppCompatTextView>(R.id.provinceTextView).text = dataHolder.data.provinceName
        itemView.findViewById<AppCompatTextView>(R.id.cityTextView).text = dataHolder.data.cityName

        itemView.findViewById<TextView>(R.id.txtPeopleScore).text = dataHolder.data.score

        itemView.findViewById<AppCompatImageView>(R.id.avatarImageView).loadImage(dataHolder.data.avatarLink, true, R.drawable.default_placeholder_circle)


        // Only the exact string "1" counts as favorite; any other value, including an empty one,
        // picks the non-favorite icons here and below.
        itemView.findViewById<AppCompatImageView>(R.id.favoriteImageView).setImageResource(
            if (dataHolder.data.isFavorite == "1") R.drawable.ic_star_bordered_green_filled_24dp
            else R.drawable.ic_star_white_filled_24dp
        )

        itemView.findViewById<AppCompatImageView>(R.id.starImageView).setImageResource(
            if (dataHolder.data.isFavorite == "1") R.drawable.ic_star_green_24dp
            else R.drawable.ic_star_unfilled_green_24dp
        )

        // adjust card margins and padding by the item's position in its group
        val oneDp = itemView.context.dp2px(1.toFloat()).toInt()
        // The cast requires the card's parent to be a FrameLayout. Because oneDp is truncated to
        // an Int, a 1.5x screen gives 1 px, so the 16dp offsets become 16 px rather than 24.
        val layoutParams = itemView.findViewById<CardView>(R.id.cardView).layoutParams as FrameLayout.LayoutParams

        // Every branch writes both margins and the padding, so no offset from an earlier position
        // survives recycling. On a 2x screen a FIRST card gets bottomMargin -32 px and bottom
        // padding 32 px: it reaches into the next slot while its content stays clear of that
        // strip.
        when (dataHolder.positionState) {
            PositionState.FIRST -> {
                layoutParams.topMargin = 0
                layoutParams.bottomMargin = -16 * oneDp
                itemView.findViewById<CardView>(R.id.cardView).setContentPadding(
                    0,
                    0,
                    0,
                    16 * oneDp
                )
            }
            PositionState.MIDDLE -> {
                layoutParams.topMargin = -16 * oneDp
                // A middle card overlaps both neighbours, so both margins equal -16dp.
                layoutParams.bottomMargin = layoutParams.topMargin
                itemView.findViewById<CardView>(R.id.cardView).setContentPadding(
                    0,
                    16 * oneDp,
                    0,
                    16 * oneDp
                )
            }
            PositionState.LAST -> {
                layoutParams.topMargin = -16 * oneDp
                layoutParams.bottomMargin = 0
                itemView.findViewById<CardView>(R.id.cardView).setContentPadding(
                    0,
                    16 * oneDp,
                    0,
                    0
                )
            }

            // A lone card has no neighbours to overlap, so every offset is zero.
            PositionState.SINGLE -> {
                layoutParams.topMargin = 0
                layoutParams.bottomMargin = 0
                itemView.findViewById<CardView>(R.id.cardView).setContentPadding(
                    0,
                    0,
                    0,
                    0
                )
            }
        }
    }
}
