/*
 * Shows one collection row with its name, first address, type, avatar and a checkbox, and reports
 * only user-pressed checkbox changes to the optional callback. Touches anywhere on the row are
 * redirected to the checkbox. Binding also sets the card's margins and padding from the holder's
 * position state, so neighbouring cards overlap.
 */
package ir.nordetor.application.view.editprofile.collection.viewholder

import android.widget.FrameLayout

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.editprofile_collection.CollectionDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.editprofile.collection.callback.ICollectionViewHolderCallback

import kotlinx.android.synthetic.main.list_item_collection.view.*

class CollectionViewHolder(delegate: PrimeDelegate,
                           private val callback: ICollectionViewHolderCallback?) :
    PrimeViewHolder<CollectionDataHolder>(delegate, R.layout.list_item_collection) {

    init {
        // When bindDataToView sets isChecked, isPressed is false, so that change is not reported
        // back. Only real taps reach the callback.
        itemView.checkbox.setOnCheckedChangeListener { checkBox, isChecked ->
            if (checkBox.isPressed) callback?.onCheckChanged(dataHolder!!, isChecked)
        }

        // Forward touches on the whole item to the center of the checkbox
        itemView.setOnTouchListener { _, motionEvent ->
            motionEvent.setLocation(itemView.checkbox.width / 2f, itemView.checkbox.height / 2f)
            itemView.checkbox.onTouchEvent(motionEvent)
            itemView.checkbox.invalidate()
            // Returning true consumes every touch on the row, so the item gets no separate click
            // handling.
            true
        }
    }

    override fun bindDataToView(dataHolder: CollectionDataHolder) {
        itemView.titleTextView.text = dataHolder.data.name
        itemView.addressTextView.text =
            dataHolder.data.address?.firstOrNull()?.let {
                // A null or blank address text shows only the city, for example "City". Otherwise
                // the text reads "City - Street". A missing or empty address list leaves the text
                // null.
                if (it.addressText.isNullOrBlank())
                    it.cityName
                else "${it.cityName} - ${it.addressText}"
            }
        itemView.typeTextView.text = dataHolder.data.collection_type_name
        itemView.checkbox.isChecked = dataHolder.isChecked
        itemView.imageView.loadImage(dataHolder.data.avatar, true, R.drawable.default_placeholder_circle)
        // This is one dp in pixels. At density 2, 16 * oneDp is 32 px.
        val oneDp = itemView.context.dp2px(1f)
        when (dataHolder.positionState) {
            // The negative bottom margin pulls the next card up by 16 dp, and the matching bottom
            // padding keeps this card's content from being covered.
            PositionState.FIRST -> {
                (itemView.cardView.layoutParams as FrameLayout.LayoutParams).let {
                    it.topMargin = 0
                    it.bottomMargin = (-16 * oneDp).toInt()
                    itemView.cardView.setContentPadding(0, 0, 0, (16 * oneDp).toInt())
                }
            }
            PositionState.MIDDLE -> {
                (itemView.cardView.layoutParams as FrameLayout.LayoutParams).let {
                    // Middle cards overlap both neighbours, so both sides get 16 dp of padding.
                    it.topMargin = (-16 * oneDp).toInt()
                    it.bottomMargin = (-16 * oneDp).toInt()
                    itemView.cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
                }
            }
            PositionState.LAST -> {
                (itemView.cardView.layoutParams as FrameLayout.LayoutParams).let {
                    it.topMargin = (-16 * oneDp).toInt()
                    it.bottomMargin = 0
                    itemView.cardView.setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
                }
            }
            PositionState.SINGLE -> {
                (itemView.cardView.layoutParams as FrameLayout.LayoutParams).let {
                    // All values are reset because a recycled view may still hold margins from an
                    // earlier position.
                    it.topMargin = 0
                    it.bottomMargin = 0
                    itemView.cardView.setContentPadding(0, 0, 0, 0)
                }
            }
        }
    }
}
