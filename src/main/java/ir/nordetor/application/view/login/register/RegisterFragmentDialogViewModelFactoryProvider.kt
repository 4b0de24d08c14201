/*
 * Function-typed provider returning the host activity's default ViewModel factory; invoking it
 * before the fragment is attached makes requireActivity throw.
 */
package ir.nordetor.application.view.login.register

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class RegisterFragmentDialogViewModelFactoryProvider(private val fragment: Fragment) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
