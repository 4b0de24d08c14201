/*
 * Builds a ReportViewHolder for ReportDataHolder items and returns null for any other data holder
 * class. Assign the callback before view holders are created, because each holder keeps the value
 * it was given when it was constructed.
 */
package ir.nordetor.application.view.profile.dialog.report.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.profile.dialog.report.dataholder.ReportDataHolder
import ir.nordetor.application.view.profile.dialog.report.callback.IReportViewHolderCallback
import ir.nordetor.application.view.profile.dialog.report.viewholder.ReportViewHolder

class ReportAdapter : PrimeAdapter() {

    var iReportViewHolderCallback: IReportViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            ReportDataHolder::class.java ->
                ReportViewHolder(this, iReportViewHolderCallback)
            else -> null
        }
    }

}
