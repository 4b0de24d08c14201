/*
 * Shows one skill row. bindDataToView writes the skill name and total score into two text views,
 * and the init block connects the plus and minus images to the callback. Listeners are set once
 * per holder and read dataHolder only when tapped, so a reused row reports whichever item it was
 * last bound to.
 */
package ir.nordetor.application.view.profile.skills.viewholder

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.skills.dataholder.SkillDataHolder
import ir.nordetor.application.view.profile.skills.callback.ISkillViewHolderCallback

class SkillViewHolder(delegate: PrimeDelegate, private val callback: ISkillViewHolderCallback?) :
    PrimeViewHolder<SkillDataHolder>(delegate, R.layout.list_item_profile_skill) {

    override fun bindDataToView(dataHolder: SkillDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.skillTextView).text =
            dataHolder.data.arzyabiName

        itemView.findViewById<AppCompatTextView>(R.id.scoreTextView).text =
            dataHolder.data.arzyabiTotalScore
    }

    /**
     * With a null callback the listeners are still set, but taps do nothing.
     */
    init {
        itemView.findViewById<AppCompatImageView>(R.id.plusImageView).setOnClickListener {
            callback?.onPlusSkillClicked(dataHolder!!)
        }

        itemView.findViewById<AppCompatImageView>(R.id.minusImageView).setOnClickListener {
            callback?.onMinusSkillClicked(dataHolder!!)
        }

    }
}
