/*
 * Shows the user's groups in a swipeable list, keeps it in sync with a view model, and sends pin
 * and delete requests to the web service. Group data flows from the view model's groups LiveData
 * into the adapter, and the empty-state text and progress bar are updated to match. Pin and delete
 * requests run on the IO dispatcher and switch to Main to show a toast. On success they call
 * viewModel.retry() to reload the list, and a new group from the dialog or a GroupUpdateEvent
 * reloads it the same way. The adapter must exist before any swipe is handled, and the view model
 * must be set before getGroups, onResume or an event uses it.
 */
package ir.nordetor.application.view.home.groups

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.aminography.primeadapter.PrimeAdapterAsyncDiffer
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener

import ir.nordetor.application.R
import ir.nordetor.application.logic.event.GroupUpdateEvent
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.home.dataholder.GroupDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.component.SwipeMenuHandler
import ir.nordetor.application.view.group.GroupActivity
import ir.nordetor.application.view.home.groups.adapter.GroupsAdapter
import ir.nordetor.application.view.home.groups.callback.IGroupViewHolderCallback
import ir.nordetor.application.view.home.groups.callback.IHomeGroupsFragmentCallback
import ir.nordetor.application.view.home.groups.dialog.addgroup.AddGroupDialogFragment
import ir.nordetor.application.view.home.groups.dialog.addgroup.IAddGroupDialogFragmentCallback

import kotlinx.android.synthetic.main.fragment_home_groups.*
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeGroupsFragment : BaseFragment(R.layout.fragment_home_groups), OnRecyclerViewItemClickListener, IGroupViewHolderCallback, IAddGroupDialogFragmentCallback {

    /**
     * Assigned in onInitViews, so onResume and onEventReceived depend on onInitViews having run
     * first.
     */
    private lateinit var viewModel: HomeGroupsViewModel

    private lateinit var adapter: GroupsAdapter

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Builds the adapter over recyclerView with this fragment as the item click listener, then
        // sets the fragment as the view holder callback.
        adapter = PrimeAdapterAsyncDiffer.with(recyclerView)
                .setItemClickListener(this)
                .setLayoutManager(LinearLayoutManager(activity))
                .setHasFixedSize(true)
                .set()
                .build(GroupsAdapter::class.java)
                .apply {
                    iGroupViewHolderCallback = this@HomeGroupsFragment
                }
        val swipeMenuHandler = SwipeMenuHandler(activity!!, recyclerView)
        // Registers the card, pin and delete views as swipe options. These ids come from two
        // different R classes.
        swipeMenuHandler.setSwipeOptionViews(R.id.cardImageView, ir.nordetor.bisimchi.R.id.pinImageView, ir.nordetor.bisimchi.R.id.deleteImageView)
                .setSwipeable(ir.nordetor.bisimchi.R.id.cardView, R.id.rightMenuLinearLayout, R.id.leftMenuLinearLayout, object : SwipeMenuHandler.OnSwipeOptionsClickListener {
                    // Returns true only when a delete has just been started; every other path
                    // returns false.
                    override fun onSwipeOptionClicked(viewId: Int, position: Int): Boolean {
                        val dataHolder = adapter.getItem(position) as GroupDataHolder
                        when (viewId) {
                            ir.nordetor.bisimchi.R.id.pinImageView -> {
                                togglePinGroup(dataHolder)
                            }
                            ir.nordetor.bisimchi.R.id.deleteImageView -> {
                                // Deletion is postponed. The first tap on delete starts it and
                                // shows a long toast. A second tap while the state is WAITING
                                // cancels it, and any other state is ignored. For example, tapping
                                // delete twice in quick succession goes NOT_STARTED to start, then
                                // WAITING to cancel.
                                when (dataHolder.deleteOperation.state()) {
                                    PostponeOperation.State.NOT_STARTED -> {
                                        dataHolder.deleteOperation.start()
                                        Toast.makeText(context, "در حال حذف گروه مورد نظر...", Toast.LENGTH_LONG).show()
                                        return true
                                    }
                                    PostponeOperation.State.WAITING -> {
                                        dataHolder.deleteOperation.cancel()
                                        return false
                                    }
                                    else -> return false
                                }
                            }
                        }
                        return false
                    }

                })
        recyclerView.addOnItemTouchListener(swipeMenuHandler)
        viewModel = ViewModelProvider(this, HomeGroupsViewModel.Factory(activityContext, "private")).get(HomeGroupsViewModel::class.java)

        // Called only after viewModel is assigned, because getGroups observes viewModel.groups.
        getGroups()

        addGroupCardView.setOnClickListener {
            AddGroupDialogFragment.newInstance()
                    .registerCallback(this@HomeGroupsFragment)
                    .show(fragmentManager)
        }

        searchLayout.setOnClickListener {

        }
    }

    /**
     * Fades the progress bar in over 500 ms and keeps the empty-state text hidden both at the
     * start and at the end of the fade.
     */
    private fun showProgress() {
        listEmptyTextView?.visibility = View.INVISIBLE
        progressBar.animateCompat().setDuration(500)
                .alpha(1f)
                .withEndAction {
                    listEmptyTextView?.visibility = View.INVISIBLE
                }
                .start()
    }

    /**
     * Fades the progress bar out over 500 ms. The empty-state text appears only after the fade
     * ends, and only when showEmptyState is true.
     */
    private fun hideProgress(showEmptyState: Boolean) {
        listEmptyTextView?.visibility = View.INVISIBLE
        progressBar.animateCompat().setDuration(500)
                .alpha(0f)
                .withEndAction {
                    listEmptyTextView?.visibility = if (!showEmptyState) View.INVISIBLE else View.VISIBLE
                }
                .start()
    }

    fun togglePinGroup(dataHolder: GroupDataHolder) {
        // Flips the pin flag. "1" becomes "0", and any other value, including "0", becomes "1".
        val shouldPin = if (dataHolder.data.isPin == "1") "0" else "1"
        // Runs the request on IO with exceptionHandler attached. On SUCCESS the list reloads
        // through retry; statuses other than ERROR and SUCCESS are ignored.
        launch(IO + exceptionHandler) {
            val result = WebServiceManager.pinGroup(PreferenceManager.getInstance(activityContext).accessToken, PreferenceManager.getInstance(activityContext).userCode, dataHolder.data.groupId, shouldPin)
            withContext(Main) {
                when (result.status) {
                    Status.ERROR -> {
                        showToast(result.message)
                    }
                    Status.SUCCESS -> {
                        showToast(result.data?.message)
                        viewModel.retry()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun getGroups() {
        // onResume calls this again after onInitViews, so this guard stops a second observer from
        // being attached.
        if (viewModel.groups.hasObservers()) return
        viewModel.groups.observe(this, Observer { resource ->
            val groups = resource.data ?: arrayListOf()
            when (resource.status) {

                // SUCCESS and EMPTY are handled the same way. The list is replaced, the empty
                // state shows when there are no groups, and the callback receives the new item
                // count.
                Status.SUCCESS, Status.EMPTY -> {
                    hideProgress(groups.isEmpty())
                    adapter.replaceDataList(groups)
                    callback?.onGroupCountChanged(adapter.itemCount)
                }
                Status.ERROR -> {
                    // On error the current list stays in place, and the empty state appears only
                    // if the adapter holds no items.
                    hideProgress(adapter.itemCount == 0)
                    resource.message?.let { showLongToast(it) }
                }
                Status.LOADING -> {
                    showProgress()
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes. The following getGroups call does nothing if the
        // observer is already attached.
        viewModel.retry()
        getGroups()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so GroupUpdateEvent is received for the
        // whole life of the fragment instance.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sends the delete request for the group, following the same IO-then-Main pattern as
     * togglePinGroup. On success a toast is shown and the list reloads.
     */
    override fun onDeleteFinished(dataHolder: GroupDataHolder) {
        launch(IO + exceptionHandler) {
            val result = WebServiceManager.deleteGroup(PreferenceManager.getInstance(activityContext).accessToken, PreferenceManager.getInstance(activityContext).userCode, dataHolder.data.groupId)
            withContext(Main) {
                when (result.status) {
                    Status.ERROR -> {
                        showToast(result.message)
                    }
                    Status.SUCCESS -> {
                        showToast(result.data?.message)
                        viewModel.retry()
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Reloads the list after the add-group dialog reports a new group.
     */
    override fun onGroupAdded() {
        viewModel.retry()
    }

    /**
     * Only GroupDataHolder items open GroupActivity, which receives the group's id, name, avatar
     * URL and pin flag.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is GroupDataHolder) {
            GroupActivity.start(activityContext, primeDataHolder.data.groupId, primeDataHolder.data.groupName, primeDataHolder.data.avatarUrl, primeDataHolder.data.isPin)
        }
    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {

    }

    /**
     * Optional. While it is null, changes in the group count are not reported.
     */
    private var callback: IHomeGroupsFragmentCallback? = null

    /**
     * Returns this so registration can be chained onto newInstance().
     */
    fun registerCallback(callback: IHomeGroupsFragmentCallback): HomeGroupsFragment {
        this.callback = callback
        return this
    }

    companion object {
        fun newInstance() =
                HomeGroupsFragment().apply {
                    arguments = Bundle()
                }
    }

    /**
     * MAIN thread mode delivers the event on the main thread, where retry is called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: GroupUpdateEvent) {
        viewModel.retry()
    }

}
