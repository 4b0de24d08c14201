/*
 * Renders one change log record in a list row by writing all its description entries into a single
 * text view.
 */
package ir.nordetor.application.view.changehistory.viewholder

import androidx.appcompat.widget.AppCompatTextView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.view.changehistory.dataholder.ChangeHistoryDataHolder

class ChangeHistoryViewHolder(delegate: PrimeDelegate) : PrimeViewHolder<ChangeHistoryDataHolder>(delegate, R.layout.list_item_change_history) {

    override fun bindDataToView(dataHolder: ChangeHistoryDataHolder) {

        // Each description entry becomes one line of "- " plus its release notes joined by ", ".
        // For example, notes [a, b] and [c] give "- a, b" then "- c" on the next line. A null
        // description leaves the text null.
        itemView.findViewById<AppCompatTextView>(R.id.contentTextView).text =
                dataHolder.record.description?.joinToString(separator = "\n") { "- " + it.release_note?.joinToString(separator = ", ") }
    }
}
