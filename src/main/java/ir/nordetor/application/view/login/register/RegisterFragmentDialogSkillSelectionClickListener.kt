/*
 * Chooses which dialog a click on the skill field opens, from the number of child views in the
 * skills list. The chosen dialog is shown on the registration dialog's fragment manager.
 */
package ir.nordetor.application.view.login.register

import android.view.View
import ir.nordetor.application.R
import ir.nordetor.application.view.component.MaxHeightRecyclerView
import ir.nordetor.application.view.skillLimit.SkillLimitDialogFragment

internal class RegisterFragmentDialogSkillSelectionClickListener(
    private val thisWith: View,
    private val dialog: RegisterFragmentDialog,
    private val rootView: View,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val recyclerViewCount =
            thisWith.findViewById<MaxHeightRecyclerView>(R.id.fragment_register_skills_recyclerView)
                .childCount
        // Skills are capped at 15 recycler child views; at 15 or more the limit dialog shows
        // instead of selection.
        if (recyclerViewCount >= 15) {
            SkillLimitDialogFragment.newInstance().show(dialog.fragmentManager)
        } else {
            // Neither dialog is given a callback or the chosen skills here.
            UniqueSkillSelectionDialogFragment
                .newInstance().show(dialog.fragmentManager)
        }
    }
}
