/*
 * Shows one selectable member row and reports checkbox changes to the callback. The constructor
 * wires a checkbox listener and a touch listener that turns any touch on the row into a touch on
 * the checkbox. bindDataToView then fills in the text, the images, the checked state and the card
 * margins from the data holder. Bind sets isChecked in code, so the listener passes on only
 * changes made while the checkbox is pressed, and rebinding a recycled row does not fire the
 * callback.
 */
package ir.nordetor.application.view.group.selectgroupmembers.viewholder

import android.annotation.SuppressLint
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.group.selectgroupmembers.callback.ISelectGroupMemberViewHolderCallback
import ir.nordetor.application.view.group.selectgroupmembers.dataholder.SelectGroupMemberDataHolder

class SelectGroupMemberViewHolder(
    delegate: PrimeDelegate,
    private val callback: ISelectGroupMemberViewHolderCallback?
) : PrimeViewHolder<SelectGroupMemberDataHolder>(delegate, R.layout.list_item_select_group_member) {

    init {

        itemView.findViewById<AppCompatCheckBox>(R.id.checkbox)
            .setOnCheckedChangeListener { checkBox, isChecked ->
                if (checkBox.isPressed) {
                    // This class never writes isChecked back to the holder, so the callback must
                    // update it, or the next bind shows the old state again.
                    callback?.onCheckChanged(dataHolder!!, isChecked)
                }
            }

        // Forward every touch on the row to the center of the checkbox
        itemView.setOnTouchListener { _, motionEvent ->
            motionEvent.setLocation(
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).width / 2.toFloat(),
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).height / 2.toFloat()
            )
            // Passing the moved event to the checkbox lets a tap anywhere on the row toggle it as
            // a pressed, user-made change.
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).onTouchEvent(motionEvent)
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).invalidate()
            // Returning true consumes the event, so the row itself handles no click.
            true
        }
    }

    /**
     * Runs on every bind, including when a recycled row is reused, so the text, icon and checkbox
     * are set again from this holder each time.
     */
    @SuppressLint("SetTextI18n")
    override fun bindDataToView(dataHolder: SelectGroupMemberDataHolder) {

        // Name and family are joined with a single space.
        itemView.findViewById<AppCompatTextView>(R.id.nameTextView).text =
            "${dataHolder.data.name} ${dataHolder.data.family}"

        itemView.findViewById<AppCompatTextView>(R.id.phoneTextView).text =
            dataHolder.data.mobile.firstPhoneOccurrence()

        itemView.findViewById<AppCompatTextView>(R.id.provinceTextView).text =
            dataHolder.data.provinceName

        itemView.findViewById<AppCompatTextView>(R.id.cityTextView).text =
            dataHolder.data.cityName

        itemView.findViewById<AppCompatImageView>(R.id.avatarImageView)
            .loadImage(dataHolder.data.avatarLink, true, R.drawable.default_placeholder_circle)

        itemView.findViewById<AppCompatImageView>(R.id.favoriteImageView)
            .setImageResource(
                if (dataHolder.data.isFavorite == "1") {
                    R.drawable.ic_star_bordered_green_filled_24dp
                } else {
                    R.drawable.ic_star_white_filled_24dp
                }
            )

        itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked =
            dataHolder.isChecked

        // This is 1dp in pixels. At density 2 it is 2, so 16 * oneDp is 32px.
        val oneDp = dp2px(itemView.context, 1f)
        (itemView.findViewById<CardView>(R.id.cardView).layoutParams as FrameLayout.LayoutParams)
            .apply {
                // Each listed state gives the card a -16dp top margin and a 16dp top padding,
                // which at density 2 is -32px and 32px. SINGLE and LAST end the group with an 8dp
                // bottom margin and no bottom padding. FIRST and MIDDLE use a -16dp bottom margin
                // and a 16dp bottom padding so the next card overlaps them.
                when (dataHolder.positionState) {
                    PositionState.SINGLE -> {
                        topMargin = (-16 * oneDp).toInt()
                        bottomMargin = (8 * oneDp).toInt()
                        itemView.findViewById<CardView>(R.id.cardView)
                            .setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
                    }
                    PositionState.FIRST -> {
                        topMargin = (-16 * oneDp).toInt()
                        bottomMargin = (-16 * oneDp).toInt()
                        itemView.findViewById<CardView>(R.id.cardView)
                            .setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
                    }
                    PositionState.MIDDLE -> {
                        topMargin = (-16 * oneDp).toInt()
                        bottomMargin = (-16 * oneDp).toInt()
                        itemView.findViewById<CardView>(R.id.cardView)
                            .setContentPadding(0, (16 * oneDp).toInt(), 0, (16 * oneDp).toInt())
                    }
                    PositionState.LAST -> {
                        topMargin = (-16 * oneDp).toInt()
                        bottomMargin = (8 * oneDp).toInt()
                        itemView.findViewById<CardView>(R.id.cardView)
                            .setContentPadding(0, (16 * oneDp).toInt(), 0, 0)
                    }
                    else -> {}
                }
            }
    }

}
