/*
 * Returns the default ViewModel factory of the fragment's hosting activity; requireActivity throws
 * if the fragment is not attached.
 */
package ir.nordetor.application.view.editprofile

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class EditProfilePersonViewModelFactoryProvider(private val fragment: Fragment) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
