/*
 * Binds a filter row by copying the filter item's title and the holder's subtitle into two text
 * views. It keeps no state and sets no listeners, so each bind fully overwrites what a recycled
 * view showed before.
 */
package ir.nordetor.application.view.filter.viewholder

import androidx.appcompat.widget.AppCompatTextView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.bottomsheet.dataholder.FilterDataHolder

class FilterViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<FilterDataHolder>(delegate, R.layout.list_item_filter) {

    override fun bindDataToView(dataHolder: FilterDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.titleTextView).text =
            dataHolder.filterItem.title

        itemView.findViewById<AppCompatTextView>(R.id.subtitleTextView).text =
            dataHolder.subtitle
    }
}
