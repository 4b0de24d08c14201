/*
 * Declares the two tap actions a log row hands back to its owner, each with that row's LogRecord.
 */
package ir.nordetor.application.view.log.alllogs.callback

import ir.nordetor.application.tools.LogRecord

interface IAllLogViewHolderCallback {
        fun onCallClicked(dataHolder: LogRecord)
        fun onMessageClicked(dataHolder: LogRecord)
    }
