/*
 * Declares how a fragment hears of a changed checked count or a cancelled selection.
 */
package ir.nordetor.application.view.nearby.sendmessage.callback

interface ISendMessageFragmentCallback {
    fun onCheckCountChanged(count: Int)
    fun onCancelSelection()
}
