/*
 * Builds rows for the selected-people list. Only SelectedPersonDataHolder items get a
 * SelectedPersonViewHolder, and any other data holder class yields null.
 */
package ir.nordetor.application.view.home.selectedpeople.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.home.dataholder.SelectedPersonDataHolder
import ir.nordetor.application.view.home.selectedpeople.callback.ISelectedPersonViewHolderCallback
import ir.nordetor.application.view.home.selectedpeople.viewholder.SelectedPersonViewHolder

class SelectedPeopleAdapter : PrimeAdapter() {

    /**
     * This is read only when a view holder is made, so set it before the list creates its rows.
     */
    var iSelectedPersonViewHolderCallback: ISelectedPersonViewHolderCallback? = null

    override fun makeViewHolder(
        dataHolderClass: Class<*>
    ): PrimeViewHolder<*>? =
        if (dataHolderClass == SelectedPersonDataHolder::class.java)
            SelectedPersonViewHolder(this, iSelectedPersonViewHolderCallback)
        else null
}
