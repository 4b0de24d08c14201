/*
 * Builds an AroundMeViewHolder for each AroundMeDataHolder row, passing this adapter as delegate
 * along with the current callback. Any other data holder class gets null.
 */
package ir.nordetor.application.view.nearby.aroundme.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.nearby.dataholder.AroundMeDataHolder
import ir.nordetor.application.view.nearby.aroundme.callbcack.IAroundMeViewHolderCallback
import ir.nordetor.application.view.nearby.aroundme.viewholder.AroundMeViewHolder

class AroundMeAdapter : PrimeAdapter() {

    /**
     * Each holder copies this value when it is created, so set it before rows are built.
     */
    var iAroundMeViewHolderCallback: IAroundMeViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? =
        when (dataHolderClass) {
            AroundMeDataHolder::class.java -> AroundMeViewHolder(
                this,
                iAroundMeViewHolderCallback
            )
            else -> null
        }
}
