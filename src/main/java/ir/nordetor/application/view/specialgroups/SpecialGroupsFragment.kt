/*
 * Shows the "special" group list in a RecyclerView, with a swipe menu on each row for pinning and
 * delayed deletion. onInitViews builds the adapter and swipe handler first. It then observes the
 * HomeGroupsViewModel groups LiveData to switch between the progress bar, the rows and the empty
 * label. Pin and delete requests call WebServiceManager on the IO dispatcher and return to Main to
 * show a toast. On success they call viewModel.retry(), so the list is reloaded rather than edited
 * in place.
 */
package ir.nordetor.application.view.specialgroups

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.aminography.primeadapter.PrimeAdapterAsyncDiffer
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.home.dataholder.GroupDataHolder
import ir.nordetor.application.model.remote.response.users.PinGroupResponseModel
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.component.SwipeMenuHandler
import ir.nordetor.application.view.group.GroupActivity
import ir.nordetor.application.view.home.groups.HomeGroupsViewModel
import ir.nordetor.application.view.home.groups.adapter.GroupsAdapter
import ir.nordetor.application.view.home.groups.callback.IGroupViewHolderCallback
import ir.nordetor.application.view.home.groups.dialog.addgroup.IAddGroupDialogFragmentCallback

import kotlinx.android.synthetic.main.fragment_special_groups.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both adapter and viewModel are lateinit and assigned only in onInitViews, so any callback
 * reaching this fragment before that would throw.
 */
class SpecialGroupsFragment : BaseFragment(R.layout.fragment_special_groups),
    OnRecyclerViewItemClickListener,
    IGroupViewHolderCallback,
    IAddGroupDialogFragmentCallback {
    private lateinit var adapter: GroupsAdapter
    private lateinit var viewModel: HomeGroupsViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // The fragment is registered as both the item click listener and the group view holder
        // callback, so row taps come to onItemClick and row callbacks to this class.
        adapter = PrimeAdapterAsyncDiffer.with(recyclerView)
            .setItemClickListener(this@SpecialGroupsFragment)
            .setLayoutManager(LinearLayoutManager(activity as Context))
            .setHasFixedSize(true)
            .set()
            .build(GroupsAdapter::class.java)
            .also { adapter ->
                adapter.iGroupViewHolderCallback = this@SpecialGroupsFragment
            }

        // The lambda receives the tapped menu view id and the adapter position. It returns true
        // only when a delete has just been scheduled. activity!! throws if the fragment is not
        // attached.
        val touch = SwipeMenuHandler(activity!!, recyclerView)
            .setSwipeOptionViews(R.id.cardImageView, ir.nordetor.bisimchi.R.id.pinImageView, ir.nordetor.bisimchi.R.id.deleteImageView)
            .setSwipeable(
                ir.nordetor.bisimchi.R.id.cardView, R.id.rightMenuLinearLayout, R.id.leftMenuLinearLayout
            ) { viewId, pos ->
                val dataHolder = adapter.getItem(pos) as GroupDataHolder
                when (viewId) {
                    // Pinning is sent to the server immediately; the row's list state changes only
                    // after retry reloads it.
                    ir.nordetor.bisimchi.R.id.pinImageView -> {
                        togglePinGroup(dataHolder)
                        false
                    }
                    ir.nordetor.bisimchi.R.id.deleteImageView -> {
                        dataHolder.run {
                            // First tap schedules the delete, a second tap while waiting cancels it
                            when (deleteOperation.state()) {
                                PostponeOperation.State.NOT_STARTED -> {
                                    deleteOperation.start()
                                    true
                                }
                                PostponeOperation.State.WAITING -> {
                                    deleteOperation.cancel()
                                    false
                                }
                                else -> false
                            }
                        }
                    }
                    else -> false
                }
            }

        recyclerView.addOnItemTouchListener(touch)

        // The view model is scoped to this fragment, and the "special" string is passed to the
        // factory along with the context.
        viewModel = ViewModelProvider(this, HomeGroupsViewModel.Factory(activityContext, "special"))[HomeGroupsViewModel::class.java]

        viewModel.groups.observe(viewLifecycleOwner, Observer {

            // Null data is treated as an empty list, so a SUCCESS or EMPTY result without data
            // still clears the adapter.
            val data = it.data ?: arrayListOf()

            when (it.status) {
                // For example, EMPTY with null data gives an empty list: the adapter is cleared,
                // and the empty label appears once the progress bar has faded out.
                Status.SUCCESS, Status.EMPTY -> {
                    hideProgress(data.isEmpty())
                    adapter.replaceDataList(data)
                }
                // On error the current rows are kept; the empty label appears only if no rows are
                // shown.
                Status.ERROR -> {
                    hideProgress(adapter.itemCount == 0)
                }
                Status.LOADING -> {
                    showProgress()
                }
            }
        })
    }

    /**
     * Fades the progress bar in over 500 ms. The empty label is hidden both at the start and again
     * when the fade ends.
     */
    private fun showProgress() {
        listEmptyTextView?.visibility = View.INVISIBLE
        progressBar.animateCompat()
            .setDuration(500)
            .alpha(1f)
            .withEndAction {
                listEmptyTextView?.visibility = View.INVISIBLE
            }
            .start()
    }

    /**
     * The label stays hidden while the bar fades out and is shown after the 500 ms only when
     * isEmptyState is true. Safe calls are used because the synthetic view reference may be null.
     */
    private fun hideProgress(isEmptyState: Boolean) {
        listEmptyTextView?.visibility = View.INVISIBLE
        progressBar.animateCompat()
            .setDuration(500)
            .alpha(0f)
            .withEndAction {
                listEmptyTextView?.visibility = if (isEmptyState) View.VISIBLE else View.INVISIBLE
            }
            .start()
    }

    fun togglePinGroup(dataHolder: GroupDataHolder) {
        // The pin flag is "1" or "0"; request the opposite of the current value
        val isPinValue = if (dataHolder.data.isPin == "1") "0" else "1"
        // The request runs on the IO dispatcher with exceptionHandler attached, and the result is
        // handled back on the Main dispatcher.
        launch(Dispatchers.IO + exceptionHandler) {
            val resource = WebServiceManager.pinGroup(
                PreferenceManager.getInstance(activityContext).accessToken,
                PreferenceManager.getInstance(activityContext).userCode,
                dataHolder.data.groupId,
                isPinValue
            )
            withContext(Dispatchers.Main) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val pinGroupResponse = resource.data
                        showToast(pinGroupResponse?.message)
                        // The flag is also set on the held row data, and then retry reloads the
                        // whole list from the server.
                        dataHolder.data.isPin = isPinValue
                        viewModel.retry()
                    }
                    Status.ERROR -> {
                        showToast(resource.message)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Only GroupDataHolder rows open GroupActivity, which receives the group's id, name, avatar
     * URL and pin flag.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is GroupDataHolder) {
            primeDataHolder.apply {
                GroupActivity.start(activityContext, data.groupId, data.groupName, data.avatarUrl, data.isPin)
            }
        }
    }

    /**
     * Long clicks are deliberately ignored.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }

    /**
     * Reloads the list so that a newly added group appears.
     */
    override fun onGroupAdded() {
        viewModel.retry()
    }

    /**
     * Sends the actual delete once a row's postponed delete finishes. The toast shows the response
     * message on success or the error message otherwise, and only a successful delete reloads the
     * list.
     */
    override fun onDeleteFinished(dataHolder: GroupDataHolder) {
        launch(Dispatchers.IO + exceptionHandler) {
            val resource = WebServiceManager.deleteGroup(
                PreferenceManager.getInstance(activityContext).accessToken,
                PreferenceManager.getInstance(activityContext).userCode,
                dataHolder.data.groupId
            )
            withContext(Dispatchers.Main) {
                showToast(if (resource.status == Status.SUCCESS) resource.data?.message else resource.message)
                if (resource.status == Status.SUCCESS) viewModel.retry()
            }
        }
    }

    companion object {

        /**
         * Attaches an empty argument Bundle; the fragment reads no arguments.
         */
        fun newInstance(): SpecialGroupsFragment {
            val fragmentArgs = Bundle()
            val fragment = SpecialGroupsFragment()
            fragment.arguments = fragmentArgs
            return fragment
        }
    }
}
