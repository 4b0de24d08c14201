/*
 * Receives plus and minus taps from skill rows, along with the tapped row's SkillDataHolder.
 */
package ir.nordetor.application.view.profile.skills.callback

import ir.nordetor.application.model.remote.profile.skills.dataholder.SkillDataHolder

interface ISkillViewHolderCallback {
    fun onMinusSkillClicked(dataHolder: SkillDataHolder)
    fun onPlusSkillClicked(dataHolder: SkillDataHolder)
}
