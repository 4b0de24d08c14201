/*
 * Shows a profile's collections in a RecyclerView and lets the user start a "not now" or "never
 * be" action on an item, which is then sent to the server. The fragment picks a user-profile or
 * person-profile view model depending on which code argument is non-blank. It observes that view
 * model's collection LiveData and feeds the list into the adapter. Item buttons start a
 * PostponeOperation on the item's data holder and redraw the row. When the holder reports the
 * action finished, the matching relation-rate request runs on the IO dispatcher, and on success
 * both the collection and the profile are reloaded through the view model.
 */
package ir.nordetor.application.view.profile.collections

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.collections.dataholder.CollectionDataHolder
import ir.nordetor.application.model.remote.response.persons.RelationRateResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.profile.BaseProfileViewModel
import ir.nordetor.application.view.profile.PersonProfileViewModel
import ir.nordetor.application.view.profile.UserProfileViewModel
import ir.nordetor.application.view.profile.collections.adapter.CollectionsAdapter
import ir.nordetor.application.view.profile.collections.callback.ICollectionViewHolderCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileCollectionsFragment : BaseFragment(R.layout.fragment_profile_skills),
    ICollectionViewHolderCallback {

    companion object {
        /**
         * Both codes are stored, but onInitViews and onActionFinished use userCode whenever it is
         * non-blank, so personCode only matters when userCode is blank or missing.
         */
        fun newInstance(userCode: String, personCode: String): ProfileCollectionsFragment {
            val fragment = ProfileCollectionsFragment()
            val args = Bundle()
            args.putString("userCode", userCode)
            args.putString("personCode", personCode)
            fragment.arguments = args
            return fragment
        }

        /**
         * Codes passed to PostponeOperation.start and read back through actionCode() in
         * onActionFinished to choose between the "expire" and "delete" requests.
         */
        const val ACTION_CODE_ROLE_NOT_NOW = 1
        const val ACTION_CODE_ROLE_NEVER_BE = 2
    }

    private lateinit var adapter: CollectionsAdapter
    private lateinit var userCode: String
    private lateinit var personCode: String
    /**
     * Typed as the base class so the observer and the retry calls work the same for both profile
     * kinds.
     */
    private lateinit var viewModel: BaseProfileViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // The adapter is bound to the recyclerView of the inflated layout, and the callback is set
        // right after so item clicks reach this fragment.
        adapter = PrimeAdapter
            .with(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(LinearLayoutManager(activity))
            .setHasFixedSize(true)
            .set()
            .build(CollectionsAdapter::class.java)
        adapter.iCollectionViewHolderCallback = this
        // Missing arguments become empty strings, so both lateinit fields are set here before any
        // click callback or request reads them.
        userCode = arguments?.getString("userCode") ?: ""
        personCode = arguments?.getString("personCode") ?: ""
        // The ViewModelProvider is keyed by the activity, so fragments of the same activity that
        // ask for the same class get the same instance; activity!! throws if the fragment is
        // detached.
        viewModel = if (userCode.isNotBlank())
            ViewModelProvider(
                activity!!,
                UserProfileViewModel.Factory(
                    activityContext, userCode
                )
            )
                .get(UserProfileViewModel::class.java)
        else
            ViewModelProvider(
                activity!!, PersonProfileViewModel.Factory(activityContext, personCode)
            )
                .get(PersonProfileViewModel::class.java)
        viewModel.collection.observe(viewLifecycleOwner, {
            // Null data becomes an empty list, so a SUCCESS or EMPTY result without data clears
            // the adapter.
            val dataList = it.data ?: arrayListOf()
            when (it.status) {
                Status.SUCCESS,
                Status.EMPTY,
                -> {
                    hideProgress(dataList.isEmpty())
                    adapter.replaceDataList(dataList)
                }
                Status.ERROR -> {
                    // On error the adapter keeps its current rows; only the progress bar fades
                    // out, and the message is toasted when there is one.
                    hideProgress(dataList.isEmpty())
                    if (it.message != null)
                        showLongToast(it.message)
                }
                Status.LOADING -> showProgress()
            }
        })
    }

    private fun showProgress() {
        // Fades the progress bar in over 500 ms by changing only its alpha, so it keeps its place
        // in the layout.
        requireView().findViewById<ProgressBar>(R.id.progressBar)
            .animateCompat()
            .setDuration(500)
            .alpha(1.0f)
            .withEndAction {}
            .start()
    }

    /**
     * Fades the progress bar out over 500 ms, the mirror of showProgress.
     */
    private fun hideProgress(isEmpty: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)
            .animateCompat()
            .setDuration(500)
            .alpha(0.0f)
            .withEndAction {}
            .start()
    }

    override fun onCollectionNotNowClicked(dataHolder: CollectionDataHolder) {
        // Only an operation in the NOT_STARTED state is started, so repeated taps while it is in
        // any other state are ignored; notifyItemChanged at listPosition makes the row rebind with
        // the new operation state.
        when (dataHolder.actionOperation.state()) {
            PostponeOperation.State.NOT_STARTED -> {
                dataHolder.actionOperation.start(ACTION_CODE_ROLE_NOT_NOW)
                adapter.notifyItemChanged(dataHolder.listPosition)
            }
            else -> {
            }
        }
    }

    /**
     * Same flow as onCollectionNotNowClicked, but it starts the operation with
     * ACTION_CODE_ROLE_NEVER_BE.
     */
    override fun onCollectionNeverBeClicked(dataHolder: CollectionDataHolder) {
        when (dataHolder.actionOperation.state()) {
            PostponeOperation.State.NOT_STARTED -> {
                dataHolder.actionOperation.start(ACTION_CODE_ROLE_NEVER_BE)
                adapter.notifyItemChanged(dataHolder.listPosition)
            }
            else -> {
            }
        }
    }

    /**
     * The stored action code picks the request verb: NOT_NOW sends "expire", NEVER_BE sends
     * "delete", and any other code does nothing. As in onInitViews, a non-blank userCode chooses
     * userRelationRate and a blank one chooses relationRate with personCode.
     */
    override fun onActionFinished(dataHolder: CollectionDataHolder) {
        when (dataHolder.actionOperation.actionCode()) {
            ACTION_CODE_ROLE_NOT_NOW -> {
                // The request runs on the IO dispatcher with exceptionHandler added to the
                // coroutine context, and the item's relationId identifies the relation to change.
                launch(Dispatchers.IO + exceptionHandler) {
                    val response = if (userCode.isNotBlank())
                        WebServiceManager.userRelationRate(
                            PreferenceManager.getInstance(activityContext).accessToken,
                            userCode,
                            dataHolder.data.relationId,
                            "expire"
                        ); else
                        WebServiceManager.relationRate(
                            PreferenceManager.getInstance(activityContext).accessToken,
                            personCode,
                            dataHolder.data.relationId,
                            "expire"
                        )
                    // Switches back to Main before showing toasts or calling the shared view
                    // model.
                    withContext(Dispatchers.Main) {
                        when (response.status) {
                            Status.SUCCESS -> {
                                val message =
                                    response.data?.message
                                showToast(message)
                                // Reloads the collection and then the profile, so the list and the
                                // profile both reflect the changed relation.
                                viewModel.retry(BaseProfileViewModel.RetryType.COLLECTION)
                                viewModel.retry(BaseProfileViewModel.RetryType.PROFILE)

                            }
                            Status.ERROR -> {
                                showToast(response.message)
                            }
                            else -> {

                            }
                        }
                    }
                }

            }
            // Same flow as the NOT_NOW branch, but it sends "delete" as the action.
            ACTION_CODE_ROLE_NEVER_BE -> {
                launch(Dispatchers.IO + exceptionHandler) {
                    val response = if (userCode.isNotBlank())
                        WebServiceManager.userRelationRate(
                            PreferenceManager.getInstance(activityContext).accessToken,
                            userCode,
                            dataHolder.data.relationId,
                            "delete"
                        ); else
                        WebServiceManager.relationRate(
                            PreferenceManager.getInstance(activityContext).accessToken,
                            personCode,
                            dataHolder.data.relationId,
                            "delete"
                        )
                    withContext(Dispatchers.Main) {
                        when (response.status) {
                            Status.SUCCESS -> {
                                val message =
                                    response.data?.message
                                showToast(message)
                                viewModel.retry(BaseProfileViewModel.RetryType.COLLECTION)
                                viewModel.retry(BaseProfileViewModel.RetryType.PROFILE)
                            }
                            Status.ERROR -> {
                                showToast(response.message)
                            }
                            else -> {

                            }
                        }
                    }
                }

            }
            else -> {

            }
        }
    }

    /**
     * Cancel is applied whatever the operation's current state, then the row is rebound so it
     * shows the result.
     */
    override fun onCancelAction(dataHolder: CollectionDataHolder) {
        dataHolder.actionOperation.cancel()
        adapter.notifyItemChanged(dataHolder.listPosition)
    }
}
