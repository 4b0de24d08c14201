/*
 * Supplies view holders for the list of chosen skills, creating a SkillSelectionViewHolder for
 * SkillSelectionDataHolder entries and returning null for any other class.
 */
package ir.nordetor.application.view.people.dialog.skillselection.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.people.skillselection.dataholder.SkillSelectionDataHolder
import ir.nordetor.application.view.people.dialog.skillselection.callback.SkillSelectionViewHolderCallback
import ir.nordetor.application.view.people.dialog.skillselection.viewholder.SkillSelectionViewHolder

class SkillSelectionAdapter : PrimeAdapter() {

    /**
     * Read only when a holder is made, so set it before rows are created; holders made earlier
     * keep the callback they were given.
     */
    var skillSelectionViewHolderCallback: SkillSelectionViewHolderCallback? = null

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        if (dataHolderClass == SkillSelectionDataHolder::class.java) {
            return SkillSelectionViewHolder(this, skillSelectionViewHolderCallback)
        }

        return null
    }
}
