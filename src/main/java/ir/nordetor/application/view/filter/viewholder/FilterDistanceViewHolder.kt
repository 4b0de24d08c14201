/*
 * Shows one distance filter row with a title and a two-pin range bar, and keeps the pin positions
 * in its data holder. The listener is attached once, at construction, and writes pin indices and
 * values into whichever holder is bound at that moment, so dragging the pins updates the holder
 * directly. bindDataToView works the other way and restores the pins from the holder's indices
 * each time a row is bound or recycled.
 */
package ir.nordetor.application.view.filter.viewholder

import androidx.appcompat.widget.AppCompatTextView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import com.appyvet.materialrangebar.RangeBar

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.bottomsheet.dataholder.FilterDistanceDataHolder

class FilterDistanceViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<FilterDistanceDataHolder>(delegate, R.layout.list_item_filter_distance) {

    init {
        itemView.findViewById<RangeBar>(R.id.rangeBar).setOnRangeBarChangeListener(object :
            RangeBar.OnRangeBarChangeListener {
            override fun onRangeChangeListener(
                rangeBar: RangeBar,
                leftPinIndex: Int,
                rightPinIndex: Int,
                leftPinValue: String,
                rightPinValue: String
            ) {
                // Safe calls mean a pin change that arrives before any holder is bound is simply
                // dropped.
                dataHolder?.startIndex = leftPinIndex
                dataHolder?.endIndex = rightPinIndex
                // The pin values gain a "k" suffix, so a left pin value "5" is stored as "5k".
                dataHolder?.startValue = "${leftPinValue}k"
                dataHolder?.endValue = "${rightPinValue}k"
            }

            override fun onTouchEnded(rangeBar: RangeBar) {

            }

            override fun onTouchStarted(rangeBar: RangeBar) {

            }
        })
    }

    override fun bindDataToView(dataHolder: FilterDistanceDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.titleTextView).text =
            dataHolder.filterItem.title

        itemView.findViewById<RangeBar>(R.id.rangeBar)
            .setRangePinsByIndices(dataHolder.startIndex, dataHolder.endIndex)
    }
}
