/*
 * Supplies the host activity's default ViewModel factory, so ViewModels are created at activity
 * scope.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    /**
     * requireActivity throws if the fragment is not attached, so this must only run after
     * attachment.
     */
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
