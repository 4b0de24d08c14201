/*
 * Carries a row's data holder and its new checked state out of the view holder.
 */
package ir.nordetor.application.view.nearby.sendmessage.callback

import ir.nordetor.application.model.remote.nearby.dataholder.SendMessageDataHolder

interface ISendMessageViewHolderCallback {
    fun onCheckChanged(dataHolder: SendMessageDataHolder, isChecked: Boolean)
}
