/*
 * Click listener for a skill row that removes the row from the skills recycler view, then updates
 * the skills title's visibility from how many children remain.
 */
package ir.nordetor.application.view.login.register

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import ir.nordetor.application.R
import ir.nordetor.application.view.component.MaxHeightRecyclerView

internal class RegisterFragmentDialogSkillRemoveListener(
    private val parentView: View,
    private val rowView: View
) : View.OnClickListener {

    override fun onClick(view: View) {
        parentView.findViewById<MaxHeightRecyclerView>(R.id.fragment_register_skills_recyclerView).removeView(rowView)

        // Hide the skills title once the last skill has been removed
        parentView.findViewById<AppCompatTextView>(R.id.skillTitle).run {
            // childCount is read after the removal, so removing the final row gives 0 and hides
            // the title.
            visibility = if (parentView.findViewById<MaxHeightRecyclerView>(R.id.fragment_register_skills_recyclerView).childCount == 0) View.GONE else View.VISIBLE
        }
    }
}
