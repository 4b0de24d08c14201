package ir.nordetor.application.view.profile

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R

class EmailClickListener(
    private val list : List<*>,
    private val fragment: UserProfileFragment,
    ) : View.OnClickListener {
    override fun onClick(view: View) {
        // Opens the dropdown for the given list, anchored under the email text.
        fragment.showDropDown(
            list,
            fragment.requireView().findViewById<AppCompatTextView>(R.id.emailTextView)
        )
    }
}
