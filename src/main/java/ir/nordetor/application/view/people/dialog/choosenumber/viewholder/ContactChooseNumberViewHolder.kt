/*
 * Renders one phone-number row, showing the number as its title and a green call or message icon
 * chosen by the holder's action. The fragment builds these rows through
 * ContactChooseNumberAdapter.
 */
package ir.nordetor.application.view.people.dialog.choosenumber.viewholder

import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.people.choosenumber.dataholder.ContactChooseNumberDataHolder
import ir.nordetor.application.view.people.dialog.choosenumber.ChooseNumberActionType

class ContactChooseNumberViewHolder(delegate: PrimeDelegate)
    : PrimeViewHolder<ContactChooseNumberDataHolder>(delegate, R.layout.list_item_contact_choose_number) {

    init {
        // Forward touches to the item view so its ripple/click state follows the row
        itemView.findViewById<RelativeLayout>(R.id.rootLayout).setOnTouchListener { _, motionEvent ->
            itemView.onTouchEvent(motionEvent)
            // Returning false leaves the event unconsumed, so the layout's own touch handling
            // still runs after the forward.
            false
        }
    }

    override fun bindDataToView(dataHolder: ContactChooseNumberDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.titleTextView).text = dataHolder.number
        // Each ChooseNumberActionType constant needs a branch here and in the fragment's
        // onItemClick.
        when (dataHolder.action) {
            ChooseNumberActionType.CALL -> {
                itemView.findViewById<AppCompatImageView>(R.id.actionImageView).setImageResource(R.drawable.ic_call_green_24dp)
            }
            ChooseNumberActionType.MESSAGE -> {
                itemView.findViewById<AppCompatImageView>(R.id.actionImageView).setImageResource(R.drawable.ic_message_green_24dp)
            }
        }
    }
}
