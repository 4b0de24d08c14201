/*
 * Supplies view holders to a PrimeAdapter list of skills: a SkillItemDataHolder class gets a
 * SkillItemViewHolder bound to this adapter, and any other class yields null.
 */
package ir.nordetor.application.view.people.dialog.skillselection.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.people.skillselection.dataholder.SkillItemDataHolder
import ir.nordetor.application.view.people.dialog.skillselection.viewholder.SkillItemViewHolder

class SkillItemsAdapter : PrimeAdapter() {

    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        if (dataHolderClass == SkillItemDataHolder::class.java) {
            return SkillItemViewHolder(this)
        }
        return null
    }
}
