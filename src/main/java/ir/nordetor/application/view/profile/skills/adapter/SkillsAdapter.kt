/*
 * Builds skill list rows for a PrimeAdapter: SkillDataHolder items get a SkillViewHolder that is
 * tied to this adapter and to the callback as it stands at that moment, and other holder classes
 * get null.
 */
package ir.nordetor.application.view.profile.skills.adapter

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeViewHolder

import ir.nordetor.application.model.remote.profile.skills.dataholder.SkillDataHolder
import ir.nordetor.application.view.profile.skills.callback.ISkillViewHolderCallback
import ir.nordetor.application.view.profile.skills.viewholder.SkillViewHolder

class SkillsAdapter : PrimeAdapter() {
    override fun makeViewHolder(dataHolderClass: Class<*>): PrimeViewHolder<*>? {
        return when (dataHolderClass) {
            SkillDataHolder::class.java -> {
                SkillViewHolder(this, iSkillViewHolderCallback)
            }
            else -> null
        }
    }

    /**
     * Read only when makeViewHolder creates a holder, so set it before rows are created; holders
     * made earlier keep the value they were given.
     */
    var iSkillViewHolderCallback: ISkillViewHolderCallback? = null
}
