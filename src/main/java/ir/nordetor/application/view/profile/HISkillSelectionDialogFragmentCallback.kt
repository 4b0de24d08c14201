/*
 * Receives the selected skill records as a map keyed by string.
 */
package ir.nordetor.application.view.profile

import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel

interface HISkillSelectionDialogFragmentCallback {
    fun onSkillSetSelected(skillMap: Map<String, SkillsResponseModel.Record>)
}
