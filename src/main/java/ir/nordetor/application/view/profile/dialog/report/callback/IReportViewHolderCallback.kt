/*
 * Called with a report item after the user toggles its radio button, with isChecked already
 * updated.
 */
package ir.nordetor.application.view.profile.dialog.report.callback

import ir.nordetor.application.model.remote.profile.dialog.report.dataholder.ReportDataHolder

interface IReportViewHolderCallback {
    fun onCheckChanged(dataHolder: ReportDataHolder)
}
