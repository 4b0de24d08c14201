/*
 * Shows one share-contact option as a row with a title and a checkbox, and writes the user's ticks
 * back into the bound ShareContactDataHolder. bindDataToView copies the holder's title and checked
 * flag into the views. The checkbox listener copies changes back only when the user made them.
 * Touches anywhere on the row are sent on to the checkbox, so tapping the row toggles it.
 */
package ir.nordetor.application.view.people.dialog.sharecontact.viewholder

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.people.sharecontact.dataholder.ShareContactDataHolder

class ShareContactViewHolder(
    delegate: PrimeDelegate
) : PrimeViewHolder<ShareContactDataHolder>(
    delegate,
    R.layout.list_item_share_contact
) {
    init {
        itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                dataHolder?.isChecked = isChecked
            }
        }

        // Forwards touches on the whole row to the center of the checkbox
        itemView.findViewById<RelativeLayout>(R.id.layout).setOnTouchListener { _, event ->
            event.setLocation(
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).width / 2f,
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).height / 2f
            )

            // Moving the event to the checkbox's centre makes the checkbox treat every row touch
            // as inside its own bounds.
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).onTouchEvent(event)
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).invalidate()
            // Returning true consumes the event, so the row never handles the touch itself.
            true
        }
    }

    override fun bindDataToView(dataHolder: ShareContactDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.textView).text = dataHolder.shareContactItem.title
        itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = dataHolder.isChecked
    }
}
