/*
 * Shows one person row with a name, phone, province, city, avatar, favourite star and a checkbox,
 * and reports user toggles through ISendMessageViewHolderCallback. The init block wires listeners
 * once per holder. bindDataToView then fills the views from each SendMessageDataHolder and sets
 * the card's margins and padding from its position state. Touches on the whole row are replayed
 * onto the checkbox, so its change listener is the one path by which check changes reach the
 * callback.
 */
package ir.nordetor.application.view.nearby.sendmessage.viewholder

import android.widget.FrameLayout
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.nearby.dataholder.SendMessageDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.nearby.sendmessage.callback.ISendMessageViewHolderCallback
import kotlinx.android.synthetic.main.list_item_send_message.view.*

class SendMessageViewHolder(
    delegate: PrimeDelegate,
    private val callback: ISendMessageViewHolderCallback?
) : PrimeViewHolder<SendMessageDataHolder>(delegate, R.layout.list_item_send_message) {

    init {
        itemView.checkbox.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) {
                // The !! assumes a holder has been bound before the user can touch the row.
                callback?.onCheckChanged(dataHolder!!, isChecked)
            }
        }
        // Touches anywhere on the item are forwarded to the centre of the checkbox
        itemView.setOnTouchListener { v, e ->
            e.setLocation(
                itemView.checkbox.width / 2F,
                itemView.checkbox.height / 2F
            )
            // The checkbox handles the moved event as if it were touched at its centre, so a tap
            // anywhere on the row presses the checkbox and toggles it.
            itemView.checkbox.onTouchEvent(e)
            itemView.checkbox.invalidate()
            // Returning true consumes the row's touches, so later events in the same gesture keep
            // coming to this listener.
            true
        }
    }

    override fun bindDataToView(dataHolder: SendMessageDataHolder) {
        itemView.nameTextView.text = "${dataHolder.data.name} ${dataHolder.data.family}"
        itemView.phoneTextView.text = dataHolder.data.mobile.firstPhoneOccurrence()
        itemView.provinceTextView.text = dataHolder.data.provinceName
        itemView.cityTextView.text = dataHolder.data.cityName
        itemView.avatarImageView.loadImage(
            dataHolder.data.avatarLink,
            circleCrop = true,
            placeholderResId = R.drawable.default_placeholder_circle
        )
        // isFavorite is compared as the string "1"; any other value picks the second star
        // drawable.
        itemView.favoriteImageView.setImageResource(if (dataHolder.data.isFavorite == "1") R.drawable.ic_star_bordered_green_filled_24dp else R.drawable.ic_star_white_filled_24dp)
        // This restores the stored state on a recycled row; the checkbox is not pressed here, so
        // the listener does not call back.
        itemView.checkbox.isChecked = dataHolder.isChecked

        // Rounded down after scaling: at density 2.75, 16 * oneDp is 44 px.
        val oneDp = itemView.context.dp2px(1F)

        // This edits the card's existing FrameLayout params in place.
        val layout = itemView.cardView.layoutParams as FrameLayout.LayoutParams
        // Every state pulls the card up by 16dp. FIRST and MIDDLE also pull the bottom up by 16dp
        // and pad 16dp at top and bottom. LAST and SINGLE keep a bottom margin and have no bottom
        // padding.
        when (dataHolder.positionState) {
            PositionState.FIRST -> {
                layout.topMargin = (-16 * oneDp).toInt()
                layout.bottomMargin = (-16 * oneDp).toInt()
                itemView.cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
            }
            PositionState.LAST -> {
                layout.topMargin = (-16 * oneDp).toInt()
                // The two terms are rounded separately: at density 2.75 this is 44 - 22 = 22 px of
                // space below the card.
                layout.bottomMargin = (16 * oneDp).toInt() - (8 * oneDp).toInt()
                itemView.cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
            }
            PositionState.MIDDLE -> {
                layout.topMargin = (-16 * oneDp).toInt()
                layout.bottomMargin = (-16 * oneDp).toInt()
                itemView.cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
            }
            PositionState.SINGLE -> {
                layout.topMargin = (-16 * oneDp).toInt()
                layout.bottomMargin = (16 * oneDp).toInt() - (8 * oneDp).toInt()
                itemView.cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
            }
        }
    }

}
