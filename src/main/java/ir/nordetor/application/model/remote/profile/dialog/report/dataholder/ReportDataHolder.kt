/*
 * Holds one ReportItemEnum choice and a mutable checked flag, unchecked by default, as a
 * PrimeAdapter item.
 */
package ir.nordetor.application.model.remote.profile.dialog.report.dataholder

import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.profile.dialog.report.ReportItemEnum

data class ReportDataHolder(
    val reportItem: ReportItemEnum,
    var isChecked: Boolean = false
) : PrimeDataHolder()
