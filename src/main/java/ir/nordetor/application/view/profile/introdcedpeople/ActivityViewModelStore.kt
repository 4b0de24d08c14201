/*
 * Supplies the host activity's ViewModelStore, so ViewModels fetched through it are shared with
 * that activity.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
