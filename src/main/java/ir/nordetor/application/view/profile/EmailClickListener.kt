/*
 * Passes the fixed contact list and the email text view to the fragment's showDropDown whenever
 * the view this listener is attached to is clicked.
 */
package ir.nordetor.application.view.profile

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel

class EmailClickListener(
    private val list : List<PersonProfileResponseModel.Contact>,
    private val fragment: UserProfileFragment,
    ) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.showDropDown(
            list,
            fragment.requireView().findViewById<AppCompatTextView>(R.id.emailTextView)
        )
    }
}
