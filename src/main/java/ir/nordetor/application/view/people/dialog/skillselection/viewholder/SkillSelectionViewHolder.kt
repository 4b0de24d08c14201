/*
 * Binds a selected-skill row that shows the skill's name and passes taps on its remove icon to an
 * optional callback, along with the row's current data holder.
 */
package ir.nordetor.application.view.people.dialog.skillselection.viewholder

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.people.skillselection.dataholder.SkillSelectionDataHolder
import ir.nordetor.application.view.people.dialog.skillselection.callback.SkillSelectionViewHolderCallback

class SkillSelectionViewHolder(delegate: PrimeDelegate, callback: SkillSelectionViewHolderCallback?) :
    PrimeViewHolder<SkillSelectionDataHolder>(delegate, R.layout.list_item_skill_selection) {

    init {
        // The listener is attached once, when the holder is created, and reads dataHolder only at
        // click time, so a recycled row reports whatever record is bound now; with a null
        // callback, taps do nothing.
        itemView.findViewById<AppCompatImageView>(R.id.removeImageView).setOnClickListener {
            if (callback != null) {
                // Relies on the row being bound before it can be clicked, since dataHolder is
                // force-unwrapped here.
                callback.onRemoveClicked(dataHolder!!)
            }
        }
    }

    override fun bindDataToView(dataHolder: SkillSelectionDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.textView).text =
            dataHolder.record.skillName
    }
}
