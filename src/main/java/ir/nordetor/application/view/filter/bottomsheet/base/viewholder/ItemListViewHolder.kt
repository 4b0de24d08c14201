/*
 * Draws one bottom-sheet row by writing the data holder's title into the layout's text view.
 */
package ir.nordetor.application.view.filter.bottomsheet.base.viewholder

import androidx.appcompat.widget.AppCompatTextView
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class ItemListViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<ItemListDataHolder>(delegate, R.layout.list_item_bottom_sheet) {

    /**
     * The view is looked up again on every bind, and only the title is shown; the id never reaches
     * the screen.
     */
    override fun bindDataToView(dataHolder: ItemListDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.textView)
            .text = dataHolder.title
    }

}
