/*
 * Shows a paged, searchable list of people in a RecyclerView backed by PeopleViewModel, whose
 * LiveData results drive a progress bar, an empty-state text and the adapter's contents. Each row
 * has swipe menus whose options open dialogs or toggle the person's favorite flag through a web
 * call, and row buttons dial or message the person. Tapping a row opens the profile screen and,
 * one second later, stores the person in a local profile search database. Search text passes
 * through a TimerWatchDog, filters and query parameters go straight to the view model, and
 * scrolling down near the end of the list asks for more. onInitViews must run before onResume and
 * the public entry points, since they all use the lateinit view model and adapter it creates.
 */
package ir.nordetor.application.view.people

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import ir.nordetor.application.R
import ir.nordetor.application.logic.event.FavoritePeopleUpdateEvent
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.db.people.ProfileSearchModel
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.withRole
import ir.nordetor.application.tools.extension.hideWidget
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.SwipeMenuHandler
import ir.nordetor.application.view.component.TimerWatchDog
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.home.groups.dialog.addmember.GroupAddMemberDialogFragment
import ir.nordetor.application.view.people.adapter.PeopleAdapter
import ir.nordetor.application.view.people.callback.IPersonViewHolderCallback
import ir.nordetor.application.view.people.dialog.addcontact.AddContactDialogFragment
import ir.nordetor.application.view.people.dialog.choosenumber.ChooseNumberActionType
import ir.nordetor.application.view.people.dialog.choosenumber.ContactChooseNumberDialogFragment
import ir.nordetor.application.view.people.dialog.requestmembership.RequestContactMembershipDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactDialogFragment
import ir.nordetor.application.view.profile.ProfileActivity
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Serves as the adapter's item click listener and as the row callback for the call and message
 * buttons.
 */
class PeopleFragment : BaseFragment(R.layout.fragment_contacts), OnRecyclerViewItemClickListener,
    IPersonViewHolderCallback {

    /**
     * Writes tapped people into the local profile search database; created in onInitViews.
     */
    private lateinit var profileSearchViewModel: ProfileSearchViewModel

    private lateinit var adapter: PeopleAdapter
    private lateinit var viewModel: PeopleViewModel
    /**
     * Built with 500; onSearchPatternChanged sends every search through its refresh instead of
     * calling the view model directly.
     */
    private val searchTimerWatchDog = TimerWatchDog(500)

    companion object {
        // Returns a new fragment with an empty arguments bundle.
        fun newInstance(): PeopleFragment {
            val fragment = PeopleFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The suppression covers the unchecked cast of the intent's serialized extra to
     * HashMap<String, String> further down.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // The DAO is force-unwrapped, so a null database instance or DAO throws here and the rest
        // of the setup never runs.
        profileSearchViewModel = ViewModelProvider(
                this,
                ProfileSearchViewModelFactory(
                        ProfileSearchRepo(ProfileSearchDb.getInstance(requireContext())?.userDao()!!)
                )
        ).get(ProfileSearchViewModel::class.java)

        // Kept in a field because the scroll listener reads its child and item counts to decide
        // when to page.
        layoutManager = LinearLayoutManager(activity)
        // The divider gets 8dp insets on both sides, converted to whole pixels.
        adapter = PrimeAdapter.with(requireView().findViewById(R.id.recyclerView) as RecyclerView)
                .setItemClickListener(this)
                .setLayoutManager(layoutManager)
                .setHasFixedSize(true)
                .setDivider(ContextCompat.getColor(activityContext, R.color.colorDivider), insetLeft = activityContext.dp2px(8f).toInt(), insetRight = activityContext.dp2px(8f).toInt())
                .set()
                .build(PeopleAdapter::class.java)
        // Sends row call and message button taps back to onCallClicked and onMessageClicked.
        adapter.iPersonViewHolderCallback = this

        // activity!! throws if the fragment is not attached to an activity at this point.
        val swipeMenuHandler = SwipeMenuHandler(
                activity!!,
                requireView().findViewById(R.id.recyclerView) as RecyclerView
        )
        // Registers the option views that act as swipe buttons, then the content view that slides
        // over the right and left menu layouts.
        swipeMenuHandler
                .setSwipeOptionViews(
                        R.id.cardImageView,
                        R.id.shareImageView,
                        ir.nordetor.bisimchi.R.id.starImageView,
                        R.id.cellPhoneImageView,
                        R.id.groupImageView
                )
                .setSwipeable(
                        ir.nordetor.bisimchi.R.id.contentRelativeLayout,
                        R.id.rightMenuLinearLayout,
                        R.id.leftMenuLinearLayout,
                        object : SwipeMenuHandler.OnSwipeOptionsClickListener {
                            // position indexes the adapter, and the cast assumes every item in the
                            // list is a PersonDataHolder.
                            override fun onSwipeOptionClicked(viewID: Int, position: Int): Boolean {
                                val clickedItem = adapter.getItem(position) as PersonDataHolder
                                when (viewID) {
                                    R.id.cardImageView -> {
                                        // show membership request
                                        clickedItem.data.apply {
                                            // Opening the membership request dialog is wrapped in
                                            // withRole with Role.GET_BISIMCHI_ACCESS_FOR_OTHERS.
                                            withRole(
                                                    Role.GET_BISIMCHI_ACCESS_FOR_OTHERS
                                            ) {
                                                RequestContactMembershipDialogFragment.newInstance(
                                                        name,
                                                        family,
                                                        avatarLink,
                                                        personCode
                                                ).show(fragmentManager)
                                            }
                                        }
                                    }
                                    ir.nordetor.bisimchi.R.id.starImageView -> {
                                        toggleFavorite(clickedItem)
                                    }
                                    R.id.shareImageView -> {
                                        ShareContactDialogFragment.newInstance(clickedItem.data.personCode)
                                                .show(fragmentManager)
                                    }
                                    R.id.groupImageView -> {
                                        GroupAddMemberDialogFragment.newInstance(clickedItem.data.personCode)
                                                .show(fragmentManager)
                                    }
                                    R.id.cellPhoneImageView -> {
                                        clickedItem.data.apply {
                                            // mobile is passed as stored, so it may hold several
                                            // comma-separated numbers, as the split in
                                            // onCallClicked expects.
                                            AddContactDialogFragment.newInstance(
                                                    personCode,
                                                    name,
                                                    family,
                                                    mobile,
                                                    avatarLink
                                            ).show(fragmentManager)
                                        }
                                    }
                                    else -> {}
                                }
                                return false
                            }
                        }
                )
        // Without this registration the swipe handler receives no touches, and no menu can open.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(swipeMenuHandler)
        // queryParams stays null when the host intent has no "paramsMap" extra, when the activity
        // or intent is null (the !! then throws), or when the cast fails. Every such exception is
        // swallowed, and the view model is then built with null.
        var queryParams: HashMap<String, String>? = null
        try {
            if (activity?.intent?.hasExtra("paramsMap")!!) {
                queryParams = (activity?.intent?.getSerializableExtra("paramsMap")) as HashMap<String, String>
            }
        } catch (_: Exception) {

        }
        val factory = PeopleViewModel.Factory(
                activityContext,
                queryParams
        )
        // Scoped to this fragment, so the same view model instance survives configuration changes.
        viewModel = ViewModelProvider(
                this,
                factory
        ).get(PeopleViewModel::class.java)
        // Maps each resource status onto the progress bar, the empty text and the adapter
        // contents. A null data list is treated as empty.
        viewModel.getPeople().observe(
                this,
                Observer { res ->
                    val people = res.data ?: ArrayList()
                    val list: MutableList<PersonDataHolder> = ArrayList()
                    when (res.status) {
                        // Success and empty both replace the adapter contents with the received
                        // list. Example: with 0 people, hideProgress(true) fades the bar out and
                        // shows the empty text when the 500 ms fade ends.
                        Status.SUCCESS, Status.EMPTY -> {
                            hideProgress(people.isEmpty())
                            adapter.replaceDataList(people)
                            if (people.isNotEmpty()) {
                                context?.apply {
                                    hideWidget(requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView))
                                }
                                hideProgress(false)
                            }
                        }
                        // On error the adapter is cleared with a new empty list. When no data came
                        // with the error, the empty-state view is shown with the error message as
                        // its text.
                        Status.ERROR -> {
                            hideProgress(people.isEmpty())
                            adapter.replaceDataList(list)
                            if (people.isEmpty()) {
                                context?.apply {
                                    showWidget(requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView))
                                }
                                requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)
                                        .apply {
                                            text = res.message.toString()
                                        }
                            }
                        }
                        // Loading only fades the progress bar in and leaves the current list in
                        // place.
                        Status.LOADING -> {
                            showProgress()
                        }
                    }
                }
        )
        // Lets scrolling trigger paging through viewModel.loadMore.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(OnScrollListener())
    }

    /**
     * retry runs on every resume, including the first one right after onInitViews and each return
     * from ProfileActivity.
     */
    override fun onResume() {
        super.onResume()
        viewModel.retry()
    }

    private fun getData() {

    }

    fun downLoadList() {

    }

    /**
     * The empty text is hidden at once and again when the 500 ms fade-in ends. The end action uses
     * view? so it does nothing once the view is destroyed.
     */
    private fun showProgress() {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)
                ?.visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar)
                .animateCompat()
                .setDuration(500)
                .alpha(1f)
                .withEndAction {
                    view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)
                            ?.visibility = View.INVISIBLE
                }
                .start()
    }

    /**
     * The empty text is hidden at once, and its final visibility is set only when the 500 ms
     * fade-out ends, from showEmptyState.
     */
    private fun hideProgress(showEmptyState: Boolean) {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)
                ?.visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar)
                .animateCompat()
                .setDuration(500)
                .alpha(0f)
                .withEndAction {
                    view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)
                            ?.visibility = if (showEmptyState) View.VISIBLE else View.INVISIBLE
                }
                .start()
    }

    /**
     * Assigned in onInitViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Only PersonDataHolder items react; clicks on any other holder are ignored.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is PersonDataHolder) {
            // The insert is posted to the main looper 1000 ms later, after ProfileActivity has
            // already been started, and runs even if this fragment is gone by then.
            Handler(Looper.getMainLooper()).postDelayed({
                profileSearchViewModel.insertImg(
                        ProfileSearchModel(
                                0,
                                primeDataHolder.data.avatarLink,
                                primeDataHolder.data.family,
                                primeDataHolder.data.personCode,
                                primeDataHolder.data.isFavorite
                        )
                )
            }, 1000)
            // Does nothing when the fragment is detached.
            activity?.run {
                ProfileActivity.start(
                        this,
                        primeDataHolder.data.personCode,
                        primeDataHolder.data.isFavorite
                )
            }
        }
    }

    /**
     * Hands the map to the view model and returns its pair of a string and the matching filter
     * selections unchanged.
     */
    fun setQueryParams(paramsMap: HashMap<String, String>): Pair<String, Map<FilterItem, ItemListDataHolder>> {
        return viewModel.setQueryParams(paramsMap)
    }

    fun onFilterChanged(filter: Map<FilterItem, ItemListDataHolder>) {
        viewModel.filter(filter)
    }

    /**
     * Every keystroke calls this; the search itself runs inside the watchdog's refresh block.
     */
    fun onSearchPatternChanged(searchPattern: String) {
        searchTimerWatchDog.refresh {
            viewModel.search(searchPattern)
        }
    }

    private inner class OnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only downward scrolls can trigger paging.
            if (dy > 0) { //check for scroll down
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                // Example: 10 visible children, first visible position 78, 100 items: 88 >= 88, so
                // loadMore runs. With 77 first visible, 87 < 88 and nothing happens. This can fire
                // on every scroll event inside the window, so repeated calls reach loadMore.
                if (visibleItemCount + pastVisibleItems >= totalItemCount - 12) {
                    viewModel.loadMore()
                }
            }
        }
    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {

    }

    override fun onCallClicked(dataHolder: PersonDataHolder) {
        // The mobile field holds comma-separated numbers. One entry dials directly, while "a,b"
        // splits into 2 and opens the chooser with CALL. An empty string also splits into one
        // element and goes to dial.
        if (dataHolder.data.mobile.split(",").size == 1) {
            ContactUtils.dial(
                    activityContext,
                    dataHolder.data.personCode,
                    dataHolder.data.mobile
            )
        } else {
            ContactChooseNumberDialogFragment.newInstance(
                    dataHolder.data,
                    ChooseNumberActionType.CALL
            ).show(fragmentManager)
        }
    }

    /**
     * Same rule as onCallClicked, with one number messaged directly and several sent to the
     * chooser with MESSAGE.
     */
    override fun onMessageClicked(dataHolder: PersonDataHolder) {
        if (dataHolder.data.mobile.split(",").size == 1) {
            ContactUtils.message(
                    activityContext,
                    dataHolder.data.personCode,
                    dataHolder.data.mobile
            )
        } else {
            ContactChooseNumberDialogFragment.newInstance(
                    dataHolder.data,
                    ChooseNumberActionType.MESSAGE
            ).show(fragmentManager)
        }
    }

    //favorite logic,
    internal fun toggleFavorite(peer: PersonDataHolder) {
        // The web call runs on the IO dispatcher with exceptionHandler attached. A flag of "1"
        // means already favorite, so the delete endpoint is used; any other value uses the add
        // endpoint. The access token and user code are read from PreferenceManager at call time.
        launch(Dispatchers.IO + exceptionHandler) {
            val response = if (peer.data.isFavorite == "1")
                WebServiceManager.deleteFavoriteGroupMembers(
                        PreferenceManager.getInstance(activityContext).accessToken,
                        PreferenceManager.getInstance(activityContext).userCode,
                        arrayListOf(peer.data.personCode)
                )
            else
                WebServiceManager.favoriteGroupMembers(
                        PreferenceManager.getInstance(activityContext).accessToken,
                        PreferenceManager.getInstance(activityContext).userCode,
                        arrayListOf(peer.data.personCode)
                )
            // The toast, flag change and adapter refresh must happen on the main thread.
            withContext(Dispatchers.Main) {
                when (response.status) {
                    Status.SUCCESS -> {
                        showToast(response.data?.message)
                        peer.data.apply {
                            // The local flag flips only after the server reports success, so a
                            // failed call leaves the row as it was.
                            isFavorite = if (isFavorite == "1") "0" else "1"
                        }
                        // The row is redrawn at peer.listPosition, and FavoritePeopleUpdateEvent
                        // is posted for any subscribers.
                        adapter.notifyItemChanged(peer.listPosition)
                        FavoritePeopleUpdateEvent().post()
                    }
                    // An error shows the server message; any other status is ignored.
                    Status.ERROR -> {
                        showToast(response.message)
                    }
                    else -> {
                    }
                }
            }
        }
    }

}
