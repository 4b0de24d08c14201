/*
 * Supplies the host activity's ViewModelStore, so this fragment shares ViewModels kept at activity
 * level.
 */
package ir.nordetor.application.view.login.register

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class RegisterFragmentDialogViewModelStoreProvider(private val fragment: Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        fragment.requireActivity().viewModelStore
}
