package ir.nordetor.application.view.log.selectlog.callback

import ir.nordetor.application.tools.LogRecord

/**
 * Receives a log record together with the new state of its check box.
 */
interface ISelectLogViewHolderCallback {
    /**
     * Called when a check box state changed
     */
    fun onCheckChanged(dataHolder: LogRecord, isChecked: Boolean)
}
