/*
 * Shows one report reason as a row with its title and a radio button. When the user toggles the
 * button, the new state is written into the bound data holder and then the callback is told.
 * Listeners are set once at construction. bindDataToView only sets the text and the checked state,
 * and the isPressed check keeps those programmatic changes from reaching the callback.
 */
package ir.nordetor.application.view.profile.dialog.report.viewholder

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.dialog.report.dataholder.ReportDataHolder
import ir.nordetor.application.view.profile.dialog.report.callback.IReportViewHolderCallback

import kotlinx.android.synthetic.main.list_item_report.view.*

class ReportViewHolder(
    delegate: PrimeDelegate,
    private val callback: IReportViewHolderCallback?
) :
    PrimeViewHolder<ReportDataHolder>(delegate, R.layout.list_item_report) {

    init {
        initRadioButton()
        initLayout()
    }

    private fun initRadioButton() {
        itemView.radioButton.setOnCheckedChangeListener { compoundButton, isChecked ->
            // Only react to changes made by the user, not by binding
            if (compoundButton.isPressed) {
                // If no data holder is bound, the toggle is neither stored nor reported.
                dataHolder?.let {
                    it.isChecked = isChecked
                    callback?.onCheckChanged(it)
                }
            }
        }
    }

    private fun initLayout() {
        // Forward touches on the whole row to the centre of the radio button
        itemView.layout.setOnTouchListener { _, event ->
            event.setLocation(
                itemView.radioButton.width.toFloat() / 2,
                itemView.radioButton.height.toFloat() / 2
            )
            // The rewritten event goes straight to the radio button, so a tap anywhere in the row
            // presses and toggles it. Returning true consumes the event so the row handles nothing
            // itself.
            itemView.radioButton.onTouchEvent(event)
            itemView.radioButton.invalidate()
            true
        }
    }

    override fun bindDataToView(dataHolder: ReportDataHolder) {
        with(itemView) {
            textView.text = dataHolder.reportItem.title
            radioButton.isChecked = dataHolder.isChecked
        }
    }

}
