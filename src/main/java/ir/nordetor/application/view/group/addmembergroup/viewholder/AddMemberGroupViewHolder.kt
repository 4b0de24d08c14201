/*
 * Binds one selectable person row in a list, filling name, phone, place, avatar and star from the
 * data holder and setting the checkbox from its checked flag. Only checkbox changes made by a
 * press reach the callback. Every touch on the row is redirected to the checkbox, so tapping
 * anywhere toggles it. Card margins and padding follow the holder's position state so neighbouring
 * cards overlap.
 */
package ir.nordetor.application.view.group.addmembergroup.viewholder

import android.widget.FrameLayout
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.group.dataholder.AddMemberGroupDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.group.addmembergroup.callback.IAddMemberGroupViewHolderCallback
import kotlinx.android.synthetic.main.list_item_add_member_group.view.*

class AddMemberGroupViewHolder(
    delegate: PrimeDelegate,
    private val callback: IAddMemberGroupViewHolderCallback?
) : PrimeViewHolder<AddMemberGroupDataHolder>(delegate, R.layout.list_item_add_member_group) {
    init {
        with(itemView) {
            // The isPressed test skips changes made by code, such as the isChecked assignment in
            // bindDataToView, so rebinding a recycled row never reports a change.
            checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    callback?.onCheckChanged(dataHolder!!, isChecked)
                }
            }
        }
    }

    override fun bindDataToView(dataHolder: AddMemberGroupDataHolder) {
        with(itemView) {
            nameTextView.text = dataHolder.data.name + " " + dataHolder.data.family
            phoneTextView.text = dataHolder.data.mobile.firstPhoneOccurrence()
            provinceTextView.text = dataHolder.data.provinceName
            cityTextView.text = dataHolder.data.cityName
            avatarImageView.loadImage(
                dataHolder.data.avatarLink,
                true,
                R.drawable.default_placeholder_circle
            )
            // The check is a string comparison with "1"; any other value shows the white star.
            favoriteImageView.setImageResource(
                if (dataHolder.data.isFavorite == "1")
                    R.drawable.ic_star_bordered_green_filled_24dp
                else
                    R.drawable.ic_star_white_filled_24dp
            )
            checkbox.isChecked = dataHolder.isChecked

            // Margins below are 16 multiples of this; at density 2, oneDp is 2 and each overlap
            // is 32px.
            val oneDp = itemView.context.dp2px(1f)

            // The cast expects the card inside a FrameLayout; a negative margin pulls a card 16dp
            // into its neighbour, and matching content padding keeps its contents clear of the
            // overlap.
            val layoutParams = (cardView.layoutParams as FrameLayout.LayoutParams)
            when (dataHolder.positionState) {
                PositionState.FIRST -> {
                    layoutParams.topMargin = 0
                    layoutParams.bottomMargin = (-oneDp * 16).toInt()
                    cardView.setContentPadding(0, 0, 0, (oneDp * 16).toInt())
                }

                PositionState.MIDDLE -> {
                    layoutParams.topMargin = (-oneDp * 16).toInt()
                    layoutParams.bottomMargin = layoutParams.topMargin
                    cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, (oneDp * 16).toInt())
                }

                PositionState.LAST -> {
                    layoutParams.topMargin = (-oneDp * 16).toInt()
                    layoutParams.bottomMargin = 0
                    cardView.setContentPadding(0, (oneDp * 16).toInt(), 0, 0)
                }

                // All values are reset here because recycled views keep whatever margins and
                // padding were set last.
                PositionState.SINGLE -> {
                    layoutParams.topMargin = 0
                    layoutParams.bottomMargin = 0
                    cardView.setContentPadding(0, 0, 0, 0)
                }

                else -> {}
            }
        }
    }

    init {
        with(itemView) {
            // Forward touches on the whole row to the checkbox, centred on it
            setOnTouchListener { _, event ->
                event.setLocation(
                    checkbox.width / 2f,
                    checkbox.height / 2f
                )
                // Moving the event to the checkbox centre keeps it inside the checkbox bounds
                // wherever the row was touched, so press and click behave as if on the checkbox.
                checkbox.onTouchEvent(event)
                checkbox.invalidate()
                // Returning true consumes every row touch, so the row gets no click handling of
                // its own.
                true
            }
        }
    }
}
