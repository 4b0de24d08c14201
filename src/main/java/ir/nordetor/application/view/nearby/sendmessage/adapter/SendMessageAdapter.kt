/*
 * Supplies rows for the send-message list: for a SendMessageDataHolder class it builds a
 * SendMessageViewHolder, passing itself as the delegate along with the current check callback.
 */
package ir.nordetor.application.view.nearby.sendmessage.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.model.remote.nearby.dataholder.SendMessageDataHolder
import ir.nordetor.application.view.nearby.sendmessage.callback.ISendMessageViewHolderCallback
import ir.nordetor.application.view.nearby.sendmessage.viewholder.SendMessageViewHolder

class SendMessageAdapter : PrimeAdapter() {

    /**
     * Read once, when each view holder is created, so set it before rows are built; holders made
     * earlier keep the value they got.
     */
    var iSendMessageViewHolderCallback: ISendMessageViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        // Any other data holder class gets null, so this adapter only renders
        // SendMessageDataHolder items.
        return when (dataHolderClass) {
            SendMessageDataHolder::class.java -> SendMessageViewHolder(
                this,
                iSendMessageViewHolderCallback
            )
            else -> null
        }
    }

}
