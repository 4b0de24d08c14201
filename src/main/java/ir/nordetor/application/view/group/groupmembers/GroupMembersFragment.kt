/*
 * Shows the members of one group as a swipeable list fed by GroupMembersViewModel, with a search
 * box, voice search and loading of more rows while scrolling. onInitViews builds the adapter, the
 * swipe menu and the view model keyed by the group id, then observes the view model's people
 * LiveData, whose Resource status drives the list, the progress bar and the empty-state text
 * through showProgress and hideProgress. Typed text passes through a 300 ms debounce, then through
 * onSearchPatternChanged and the search watchdog before reaching viewModel.search. Favorite and
 * delete actions call WebServiceManager on the IO dispatcher, then update the adapter and post
 * update events on the main thread.
 */
package ir.nordetor.application.view.group.groupmembers

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import ir.nordetor.application.R
import ir.nordetor.application.logic.event.FavoritePeopleUpdateEvent
import ir.nordetor.application.logic.event.GroupUpdateEvent
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.db.group.dataholder.GroupMemberDataHolder
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.hideWidget
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.tools.extension.withRole
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.base.PositionState
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.component.SwipeMenuHandler
import ir.nordetor.application.view.component.TimerWatchDog
import ir.nordetor.application.view.group.groupmembers.adapter.GroupMembersAdapter
import ir.nordetor.application.view.group.groupmembers.callback.IGroupMemberViewHolderCallback
import ir.nordetor.application.view.people.dialog.addcontact.AddContactDialogFragment
import ir.nordetor.application.view.people.dialog.choosenumber.ChooseNumberActionType
import ir.nordetor.application.view.people.dialog.choosenumber.ContactChooseNumberDialogFragment
import ir.nordetor.application.view.people.dialog.requestmembership.RequestContactMembershipDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactDialogFragment
import ir.nordetor.application.view.profile.ProfileActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupMembersFragment : BaseFragment(R.layout.fragment_group_members), OnRecyclerViewItemClickListener,
    IGroupMemberViewHolderCallback {

    /**
     * Shared by every search; onSearchPatternChanged hands viewModel.search to its refresh, so it
     * is a second stage after the debounce.
     */
    private val searchTimerWatchDog = TimerWatchDog(500L)

    /**
     * All four lateinit fields are set in onInitViews, so any method that reads them before the
     * view is initialised throws.
     */
    private lateinit var adapter: GroupMembersAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var viewModel: GroupMembersViewModel
    private lateinit var groupId: String

    /**
     * Order matters here: the adapter must exist before the swipe listener reads from it, and
     * groupId must be set before the view model factory receives it.
     */
    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {

        layoutManager = LinearLayoutManager(activity)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        adapter = PrimeAdapter.with(recyclerView)
            .setItemClickListener(this)
            .setLayoutManager(layoutManager)
            .setHasFixedSize(true)
            .setDivider(
                ContextCompat.getColor(activityContext, R.color.colorDivider),
                insetLeft = dp2px(activityContext, 8f).toInt(),
                insetRight = dp2px(activityContext, 8f).toInt()
            )
            .set()
            .build(GroupMembersAdapter::class.java)

        // Lets the view holders report a finished delete, a call tap and a message tap back to
        // this fragment.
        adapter.iGroupMemberViewHolderCallback = this

        // A missing argument becomes an empty string, which is passed on unchanged to the view
        // model and to the delete request.
        groupId = arguments?.getString(KEY_GROUP_ID) ?: ""

        // activity!! throws if the fragment is not attached when the views are initialised.
        val swipeHandler = SwipeMenuHandler(activity!!, recyclerView).apply {

            setSwipeOptionViews(
                R.id.cardImageView,
                R.id.shareImageView,
                R.id.starImageView,
                R.id.cellPhoneImageView,
                R.id.deleteImageView
            )

            setSwipeable(
                R.id.contentRelativeLayout,
                R.id.rightMenuLinearLayout,
                R.id.leftMenuLinearLayout,
                object : SwipeMenuHandler.OnSwipeOptionsClickListener {
                    // Returns true only when a delete is started from NOT_STARTED; every other
                    // option and state ends in false.
                    override fun onSwipeOptionClicked(viewID: Int, position: Int): Boolean {

                        // The cast assumes every row in this adapter is a GroupMemberDataHolder.
                        val groupMemberDataHolder = adapter.getItem(position) as GroupMemberDataHolder

                        when (viewID) {
                            R.id.shareImageView -> {
                                ShareContactDialogFragment.newInstance(groupMemberDataHolder.data.personCode)
                                    .show(fragmentManager)
                            }
                            R.id.starImageView -> toggleFavorite(groupMemberDataHolder)
                            R.id.deleteImageView -> {

                                // Tapping delete toggles a postponed operation: the first tap
                                // starts it, a tap while it is WAITING cancels it, and any other
                                // state is ignored. No request is sent from here; the member is
                                // only removed from the server in onDeleteFinished.
                                when (groupMemberDataHolder.deleteOperation.state()) {
                                    PostponeOperation.State.NOT_STARTED -> {
                                        groupMemberDataHolder.deleteOperation.start()
                                        return true
                                    }
                                    PostponeOperation.State.WAITING -> {
                                        groupMemberDataHolder.deleteOperation.cancel()
                                        return false
                                    }
                                    else -> {
                                        return false
                                    }
                                }

                            }
                            R.id.cellPhoneImageView -> {
                                groupMemberDataHolder.data.apply {
                                    AddContactDialogFragment.newInstance(
                                        personCode, name, family, mobile, avatarLink
                                    ).show(fragmentManager)
                                }
                            }
                            R.id.cardImageView -> {
                                groupMemberDataHolder.data.apply {
                                    // The membership request dialog opens only inside the withRole
                                    // block for GET_BISIMCHI_ACCESS_FOR_OTHERS.
                                    withRole(Role.GET_BISIMCHI_ACCESS_FOR_OTHERS) {
                                        RequestContactMembershipDialogFragment.newInstance(
                                            name, family, avatarLink, personCode
                                        ).show(fragmentManager)
                                    }
                                }
                            }
                        }

                        return false

                    }

                }
            )
        }
        recyclerView.addOnItemTouchListener(swipeHandler)

        // The factory receives groupId, so the view model loads this group's members.
        viewModel = ViewModelProvider(
            this,
            GroupMembersViewModel.Factory(activityContext, groupId = groupId)
        )
            .get(GroupMembersViewModel::class.java)

        // Bound to viewLifecycleOwner, so updates stop once the fragment's view is destroyed.
        viewModel.people.observe(viewLifecycleOwner, object : Observer<Resource<List<GroupMemberDataHolder>>> {
            override fun onChanged(it: Resource<List<GroupMemberDataHolder>>) {

                // A null payload is treated as an empty list in every branch below.
                val data = it.data ?: listOf()

                when (it.status) {

                    // With items, hideProgress runs twice with false and the empty text is hidden.
                    // With no items, hideProgress(true) shows the empty text once the 500 ms
                    // fade-out ends.
                    Status.SUCCESS, Status.EMPTY -> {
                        hideProgress(data.isEmpty())
                        adapter.replaceDataList(data)
                        if (!data.isEmpty()) {
                            context?.let {
                                it.hideWidget(requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView))
                            }
                            hideProgress(false)
                        }
                    }
                    // On error the list is always cleared, but the message replaces the empty text
                    // only when the error carried no data.
                    Status.ERROR -> {
                        hideProgress(data.isEmpty())
                        adapter.replaceDataList(listOf())
                        if (data.isEmpty()) {
                            context?.let {
                                it.showWidget(requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView))
                            }
                            requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView).text = "${it.message}"
                        }
                    }
                    Status.LOADING -> {
                        showProgress()
                    }


                }
            }

        })

        // Loads further pages as the user nears the end of the list.
        recyclerView.addOnScrollListener(OnScrollListener())

        val searchEditText = requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
        searchEditText.adjustFontSize()

        // The debounce runs in viewModelScope, which outlives the view, so the view null check
        // keeps onSearchPatternChanged from calling requireView after the view is gone.
        val searchDebounce = debounce<String>(waitMs = 300L, scope = viewModel.viewModelScope) { pattern ->
            if (view != null) onSearchPatternChanged(pattern)
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(log: Editable?) {

                // One debounced wrapper is shared by all text changes, so only the last keystroke
                // within 300 ms reaches the search, in the view model's scope.
                searchDebounce.invoke("$log")

                // Blank text shows the search icon and hides the clear icon; any other text does
                // the reverse.
                if (log?.isBlank() == true) {
                    requireView().findViewById<AppCompatImageView>(R.id.searchImageView).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.clearImageView).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.searchImageView).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.clearImageView).visibility =
                        View.VISIBLE
                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        // Setting empty text fires afterTextChanged, so clearing also runs a debounced search with
        // an empty pattern.
        requireView().findViewById<AppCompatImageView>(R.id.clearImageView).setOnClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.searchEditText).setText("")
        }

        requireView().findViewById<AppCompatImageView>(R.id.microphoneImageView).setOnClickListener {
            promptAudioSearch()
        }

    }

    /**
     * The spoken result is written into the search box, so it takes the same watcher and debounce
     * path as typed text.
     */
    override fun onAudioSearchResult(result: String) {
        requireView().findViewById<AppCompatEditText>(R.id.searchEditText).setText(result)
    }

    private inner class OnScrollListener : RecyclerView.OnScrollListener() {

        /**
         * Runs on every downward scroll event past the threshold, not once per page, so loadMore
         * can be called many times during one fling.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (dy > 0) {
                val itemCount: Int = layoutManager.childCount
                val totalItemCount: Int = layoutManager.itemCount
                // findFirstVisibleItemPosition returns an Int, never null, so the !! below cannot
                // throw; with no rows it returns -1.
                val mFirstVisibleItem: Int? = layoutManager.findFirstVisibleItemPosition()

                // Load the next page when scrolling within 12 items of the end
                if ((mFirstVisibleItem?.plus(itemCount))!! >= (totalItemCount - 12)
                ) {
                    viewModel.loadMore()
                }
            }

        }


    }

    /**
     * Hides the empty text at once and again when the 500 ms fade-in ends. The end action uses
     * view? because the view may be gone by then.
     */
    private fun showProgress() {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility =
            View.INVISIBLE
        requireView().findViewById<View>(R.id.complementaryView)?.visibility = View.GONE

        requireView().findViewById<ProgressBar>(R.id.progressBar).animateCompat()
            .setDuration(500)
            .alpha(1f)
            .withEndAction {
                view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility =
                    View.INVISIBLE
                view?.findViewById<View>(R.id.complementaryView)?.visibility =
                    View.GONE
            }
            .start()
    }

    /**
     * Hides the empty text at once, then fades the progress bar out over 500 ms. Only when the
     * fade ends are the empty text and complementaryView shown, and only if showEmptyState is
     * true.
     */
    fun hideProgress(showEmptyState: Boolean) {

        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility =
            View.INVISIBLE
        requireView().findViewById<View>(R.id.complementaryView)?.visibility = View.GONE


        requireView().findViewById<ProgressBar>(R.id.progressBar).animateCompat()
            .setDuration(500)
            .alpha(0f)
            .withEndAction {
                view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility =
                    if (showEmptyState) View.VISIBLE else View.INVISIBLE
                view?.findViewById<View>(R.id.complementaryView)?.visibility =
                    if (showEmptyState) View.VISIBLE else View.GONE
            }
            .start()
    }

    /**
     * The bar fades in only from a fully hidden state (alpha exactly 0), so a fade already in
     * progress is not restarted. requireView throws without a view, which is why the debounced
     * caller checks view first.
     */
    fun onSearchPatternChanged(searchPattern: String) {

        if (requireView().findViewById<ProgressBar>(R.id.progressBar).alpha == 0f)
            requireView().findViewById<ProgressBar>(R.id.progressBar).animate().setDuration(500).alpha(1f).withStartAction {
                requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView).visibility =
                    View.INVISIBLE
            }.start()

        searchTimerWatchDog.refresh {
            viewModel.search(searchPattern)
        }

    }

    /**
     * Delegates directly to the view model; no view state is changed here.
     */
    fun retry() {
        viewModel.retry()
    }

    // Returns a function that calls destinationFunction only after waitMs have passed without a newer call
    fun <T> debounce(
        waitMs: Long = 300L,
        scope: CoroutineScope,
        destinationFunction: (T) -> Unit
    ): (T) -> Unit {
        // Each function returned by debounce captures its own job. Calls at 0, 100 and 250 ms with
        // waitMs 300 cancel the first two jobs, so only the third runs, at 550 ms.
        var debounceJob: Job? = null
        return { param: T ->
            debounceJob?.cancel()
            debounceJob = scope.launch {
                delay(waitMs)
                destinationFunction(param)
            }
        }
    }

    /**
     * Only member rows open the profile, and nothing happens when the fragment has no activity.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {

        if (primeDataHolder is GroupMemberDataHolder) {
            activity?.let {
                ProfileActivity.start(it, primeDataHolder.data.personCode, primeDataHolder.data.isFavorite)
            }
        }
    }

    /**
     * Long clicks are deliberately ignored.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }

    companion object {

        private const val KEY_GROUP_ID = "groupId"

        /**
         * Stores groupId under KEY_GROUP_ID; onInitViews reads it back from arguments.
         */
        fun newInstance(groupId: String): GroupMembersFragment {
            val fragment = GroupMembersFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_GROUP_ID, groupId)
            }

            return fragment
        }

    }

    /**
     * An isFavorite of "1" sends a removal request, and any other value sends an add request. The
     * network call runs on IO, and the result is handled on Main.
     */
    fun toggleFavorite(dataHolder: GroupMemberDataHolder) {

        launch(Dispatchers.IO + exceptionHandler) {

            val responseResource =
                if (dataHolder.data.isFavorite == "1")
                    WebServiceManager.deleteFavoriteGroupMembers(
                        accessToken = PreferenceManager.getInstance(activityContext).accessToken,
                        userInfo = PreferenceManager.getInstance(activityContext).userCode,
                        ids = arrayListOf(dataHolder.data.personCode)
                    )
                else
                    WebServiceManager.favoriteGroupMembers(
                        accessToken = PreferenceManager.getInstance(activityContext).accessToken,
                        userInfo = PreferenceManager.getInstance(activityContext).userCode,
                        ids = arrayListOf(dataHolder.data.personCode)
                    )

            withContext(Dispatchers.Main) {

                when (responseResource.status) {
                    Status.SUCCESS -> {
                        val data = responseResource.data
                        showToast(data?.message)

                        // The flag is flipped only after the server reports success: "1" becomes
                        // "0" and any other value becomes "1". The row is then redrawn at its
                        // listPosition.
                        dataHolder.data.isFavorite = if (dataHolder.data.isFavorite == "1") "0" else "1"
                        adapter.notifyItemChanged(dataHolder.listPosition)

                        FavoritePeopleUpdateEvent().post()

                    }

                    // On error only a toast is shown and the flag is left unchanged; other
                    // statuses do nothing.
                    Status.ERROR -> {
                        showToast(responseResource.message)
                    }
                    else -> {}
                }

            }

        }

    }

    /**
     * Sends the removal for this group and this member's personCode, then updates the list on the
     * main thread only if the request succeeds.
     */
    override fun onDeleteFinished(dataHolder: GroupMemberDataHolder) {

        launch(Dispatchers.IO + exceptionHandler) {

            var responseResource = WebServiceManager.deleteGroupMembers(
                accessToken = PreferenceManager.getInstance(activityContext).accessToken,
                userInfo = PreferenceManager.getInstance(activityContext).userCode,
                id = groupId,
                members = arrayListOf(dataHolder.data.personCode)
            )

            withContext(Dispatchers.Main) {

                when (responseResource.status) {
                    Status.SUCCESS -> {
                        val data = responseResource.data
                        showToast(data?.message)
                        adapter.removeItem(dataHolder, true)
                        // If the removed row was the last one, its old listPosition equals the new
                        // item count. Example: 5 rows, remove row 4, and the count becomes 4, so
                        // row 3 is marked LAST and redrawn.
                        if (adapter.itemCount > 0 && dataHolder.listPosition == adapter.itemCount) {
                            (adapter.getItem(dataHolder.listPosition - 1) as GroupMemberDataHolder).apply {
                                positionState = PositionState.LAST
                            }
                            adapter.notifyItemChanged(dataHolder.listPosition - 1)
                        }
                        // Once the list is empty, the empty state is shown after the progress
                        // fade.
                        if (adapter.itemCount == 0) {
                            hideProgress(true)
                        }
                        // Posted after every successful removal, including one that leaves the
                        // list empty.
                        GroupUpdateEvent().post()
                    }

                    Status.ERROR -> {
                        showToast(responseResource.message)
                    }
                    else -> {}
                }

            }

        }

    }

    /**
     * Opens the number chooser in CALL mode with the member's data.
     */
    override fun onCallClicked(dataHolder: GroupMemberDataHolder) {
        ContactChooseNumberDialogFragment
            .newInstance(dataHolder.data, ChooseNumberActionType.CALL)
            .show(fragmentManager)
    }

    /**
     * Same chooser as onCallClicked, but in MESSAGE mode.
     */
    override fun onMessageClicked(dataHolder: GroupMemberDataHolder) {
        ContactChooseNumberDialogFragment
            .newInstance(dataHolder.data, ChooseNumberActionType.MESSAGE)
            .show(fragmentManager)
    }

    /**
     * Returns the current list only while the last status is SUCCESS. It returns null for EMPTY,
     * LOADING or ERROR, or before any value arrives.
     */
    fun getGroupMemberList(): List<GroupMemberDataHolder>? {
        return if (viewModel.people.value?.status == Status.SUCCESS)
            viewModel.people.value?.data
        else
            null
    }

}
