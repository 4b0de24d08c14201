/*
 * Callback through which the skill-selection dialog hands back the chosen skills as a list of
 * Children.
 */
package ir.nordetor.application.view.people.dialog.skillselection

import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Children

interface ISkillSelectionDialogFragmentCallback {
    fun onSkillSetSelected(skillMap: List<Children>)
}
