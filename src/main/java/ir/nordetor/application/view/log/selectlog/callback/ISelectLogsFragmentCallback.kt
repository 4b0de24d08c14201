/*
 * Notifies a listener when log selection is cancelled or the number of checked items changes.
 */
package ir.nordetor.application.view.log.selectlog.callback

interface ISelectLogsFragmentCallback {
    fun onCancelSelection()
    fun onCheckCountChanged(count: Int)
}
