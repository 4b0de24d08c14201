/*
 * Handles profile load results for the fragment. On success or empty status with data, it fills
 * the views, stores the result in a shared reference and makes the edit card open editing with
 * that result. On error, it shows the message as a long toast.
 */
package ir.nordetor.application.view.profile

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showLongToast
import kotlin.jvm.internal.Ref

class ProfileDataObserver(
    private val fragment: UserProfileFragment,
    private val dataRef: Ref.ObjectRef<PersonProfileResponseModel.Result?>,
) : Observer<Resource<PersonProfileResponseModel.Result>> {
    override fun onChanged(resource: Resource<PersonProfileResponseModel.Result>) {
        when (resource.status) {
            Status.SUCCESS, Status.EMPTY -> {
                // Null data is ignored, so an EMPTY or SUCCESS status without data changes
                // nothing.
                resource.data?.let { result ->
                    fragment.initViews(result)
                    // The ObjectRef is shared with whoever created this observer, so they can read
                    // the latest result after it is written here.
                    dataRef.element = result
                    fragment.requireView().findViewById<CardView>(R.id.editCardView)
                        .setOnClickListener {
                            fragment.getEditProfileUser(result)
                        }
                }
            }
            Status.ERROR -> {
                resource.message?.let { fragment.showLongToast(it) }
            }
            else -> {}
        }
    }
}
