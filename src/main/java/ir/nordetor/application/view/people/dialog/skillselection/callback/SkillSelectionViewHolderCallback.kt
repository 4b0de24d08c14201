/*
 * Receives the data holder of a selected-skill row whose remove action was clicked.
 */
package ir.nordetor.application.view.people.dialog.skillselection.callback

import ir.nordetor.application.model.remote.people.skillselection.dataholder.SkillSelectionDataHolder

interface SkillSelectionViewHolderCallback {

    fun onRemoveClicked(dataHolder: SkillSelectionDataHolder)
}
