/*
 * Shows one nearby person as a card row. The constructor wires the call and message buttons to the
 * callback once. bindDataToView fills the name, first phone, province, city, avatar and favorite
 * star each time the row is bound. The card's margins and padding depend on the row's position
 * state, so neighbouring cards overlap by 16dp, while a single row has neither.
 */
package ir.nordetor.application.view.nearby.aroundme.viewholder

import android.widget.FrameLayout
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.nearby.dataholder.AroundMeDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.nearby.aroundme.callbcack.IAroundMeViewHolderCallback
import kotlinx.android.synthetic.main.list_item_around_me.view.*

class AroundMeViewHolder(delegate: PrimeDelegate, private val callback: IAroundMeViewHolderCallback?) :
    PrimeViewHolder<AroundMeDataHolder>(delegate, R.layout.list_item_around_me) {

    init {
        itemView.apply {
            callImageView.setOnClickListener {
                // dataHolder is read at tap time, so the data reported is whatever was bound last.
                // With no callback, the tap does nothing.
                callback?.onCallClicked(dataHolder!!)
            }
            messageImageView.setOnClickListener {
                callback?.onMessageClicked(dataHolder!!)
            }

            // Returning true marks the touch as consumed after passing it to the row view, so
            // contentRelativeLayout's own touch handling does not run.
            contentRelativeLayout.setOnTouchListener { _, motionEvent ->
                itemView.onTouchEvent(motionEvent)
                true
            }
        }
    }

    override fun bindDataToView(dataHolder: AroundMeDataHolder) {
        itemView.apply {
            nameTextView.text = "${dataHolder.data.name}" + " " + "${dataHolder.data.family}"

            phoneTextView.text = dataHolder.data.mobile.firstPhoneOccurrence()

            provinceTextView.text = dataHolder.data.provinceName

            cityTextView.text = dataHolder.data.cityName

            avatarImageView.loadImage(
                dataHolder.data.avatarLink,
                circleCrop = true,
                placeholderResId = R.drawable.default_placeholder_circle
            )

            // Only the exact string "1" counts as favorite, and any other value shows the white
            // star.
            favoriteImageView.setImageResource(
                if (dataHolder.data.isFavorite == "1") R.drawable.ic_star_bordered_green_filled_24dp else R.drawable.ic_star_white_filled_24dp
            )

            // 1dp in pixels; at density 3 this is 3, so the 16dp offsets below are 48px.
            val oneDp = context.dp2px(1f)

            // The cast requires the card's parent to be a FrameLayout. The margins below are
            // changed directly on this params object.
            val params = cardView.layoutParams as FrameLayout.LayoutParams

            // A negative 16dp margin pulls the card 16dp into its neighbour. Padding of the same
            // size on that edge keeps the content out of the overlapped strip. FIRST and LAST keep
            // their outer edge at zero.
            when (dataHolder.positionState) {
                PositionState.FIRST -> {
                    params.topMargin = 0
                    params.bottomMargin = (oneDp * -16).toInt()
                    cardView.setContentPadding(0, 0, 0, (oneDp * 16).toInt())
                }
                PositionState.MIDDLE -> {
                    params.topMargin = (oneDp * -16).toInt()
                    params.bottomMargin = (oneDp * -16).toInt()
                    cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, (oneDp * 16).toInt())
                }
                PositionState.LAST -> {
                    params.topMargin = (oneDp * -16).toInt()
                    params.bottomMargin = 0
                    cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, 0)
                }
                PositionState.SINGLE -> {
                    // Every branch sets all margins and padding, so a recycled holder never keeps
                    // values from an earlier position.
                    params.topMargin = 0
                    params.bottomMargin = 0
                    cardView.setContentPadding(0, 0, 0, 0)
                }
            }
        }
    }
}
