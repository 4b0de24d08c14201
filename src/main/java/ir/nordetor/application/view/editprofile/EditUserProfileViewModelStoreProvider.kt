/*
 * Gives the hosting activity's ViewModelStore, so stored view models outlive this fragment.
 */
package ir.nordetor.application.view.editprofile

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class EditUserProfileViewModelStoreProvider(private val fragment: Fragment) :
    Function0<ViewModelStore> {
    override fun invoke() = fragment.requireActivity().viewModelStore
}
