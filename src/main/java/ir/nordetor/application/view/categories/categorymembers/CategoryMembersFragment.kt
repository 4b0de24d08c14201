/*
 * Shows a paged, searchable list of people in a RecyclerView, with swipe menus that open contact,
 * sharing, group and membership dialogs or flip a person's favorite flag. onInitViews builds the
 * adapter and swipe handler, subscribes to the view model's people LiveData and installs a scroll
 * listener that requests further pages near the end of the list. The host passes search and filter
 * changes in, and the view model answers through that same LiveData. A favorite toggle sends a web
 * request on the IO dispatcher, then updates the held item, the row and subscribers of
 * FavoritePeopleUpdateEvent on the main thread.
 */
package ir.nordetor.application.view.categories.categorymembers

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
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
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.withRole
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.SwipeMenuHandler
import ir.nordetor.application.view.component.TimerWatchDog
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.home.groups.dialog.addmember.GroupAddMemberDialogFragment
import ir.nordetor.application.view.people.PeopleViewModel
import ir.nordetor.application.view.people.adapter.PeopleAdapter
import ir.nordetor.application.view.people.dialog.addcontact.AddContactDialogFragment
import ir.nordetor.application.view.people.dialog.requestmembership.RequestContactMembershipDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactDialogFragment
import ir.nordetor.application.view.profile.ProfileActivity
import kotlinx.android.synthetic.main.fragment_category_members.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Serves as the item click listener of its own adapter; long clicks are ignored.
 */
class CategoryMembersFragment : BaseFragment(R.layout.fragment_category_members),
    OnRecyclerViewItemClickListener {

    /**
     * adapter, layoutManager and viewModel are all assigned in onInitViews, so onFilterChanged,
     * onSearchPatternChanged and toggleFavorite must not run before it.
     */
    private lateinit var adapter: PeopleAdapter

    /**
     * Kept as a field because the scroll listener reads its counts and first visible position.
     */
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var viewModel: PeopleViewModel

    /**
     * One instance serves every search call, so each new pattern goes through refresh on the same
     * watchdog rather than straight to the view model.
     */
    private val searchTimerWatchDog = TimerWatchDog(500)

    companion object {
        // The arguments Bundle is left empty; nothing in this fragment reads it.
        fun newInstance() = CategoryMembersFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        layoutManager = LinearLayoutManager(activity)
        // Registers this fragment for item clicks and draws dividers inset 8 dp on both sides.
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
            .build(PeopleAdapter::class.java)
        // activity!! throws if the fragment is not attached when views are initialised.
        val swipeMenuHandler = SwipeMenuHandler(activity!!, recyclerView)
        // Two of the ids come from the ir.nordetor.bisimchi R class rather than this module's R.
        swipeMenuHandler.setSwipeOptionViews(
            R.id.cardImageView,
            R.id.shareImageView,
            ir.nordetor.bisimchi.R.id.starImageView,
            R.id.cellPhoneImageView,
            R.id.groupImageView
        ).setSwipeable(
            ir.nordetor.bisimchi.R.id.contentRelativeLayout,
            R.id.rightMenuLinearLayout,
            R.id.leftMenuLinearLayout,
            object : SwipeMenuHandler.OnSwipeOptionsClickListener {
                override fun onSwipeOptionClicked(viewID: Int, position: Int): Boolean {
                    // Assumes every row is a PersonDataHolder; any other holder type at this
                    // position throws ClassCastException.
                    val dataHolder = adapter.getItem(position) as PersonDataHolder
                    when (viewID) {
                        R.id.cardImageView -> {
                            dataHolder.data.apply {
                                // The membership dialog opens only when withRole allows
                                // GET_BISIMCHI_ACCESS_FOR_OTHERS.
                                withRole(Role.GET_BISIMCHI_ACCESS_FOR_OTHERS) {
                                    RequestContactMembershipDialogFragment.newInstance(
                                        name,
                                        family,
                                        avatarLink,
                                        personCode
                                    ).show(fragmentManager)
                                }
                            }
                        }
                        R.id.cellPhoneImageView -> {
                            dataHolder.data.apply {
                                AddContactDialogFragment.newInstance(
                                    personCode,
                                    name,
                                    family,
                                    mobile,
                                    avatarLink
                                ).show(fragmentManager)
                            }
                        }
                        R.id.groupImageView -> GroupAddMemberDialogFragment.newInstance(dataHolder.data.personCode)
                            .show(fragmentManager)
                        R.id.shareImageView -> ShareContactDialogFragment.newInstance(dataHolder.data.personCode)
                            .show(fragmentManager)
                        ir.nordetor.bisimchi.R.id.starImageView -> toggleFavorite(dataHolder)
                    }
                    // Every option, including an unmatched id, returns false.
                    return false
                }
            }
        )
        recyclerView.addOnItemTouchListener(swipeMenuHandler)
        viewModel = ViewModelProvider(this, PeopleViewModel.Factory(activityContext)).get(
            PeopleViewModel::class.java
        )
        // Null data is turned into an empty list, so SUCCESS or EMPTY with no data clears the
        // adapter and shows the empty text. ERROR keeps the current rows, but the empty text still
        // follows it.data: an error with null data calls hideProgress(true) even if rows remain.
        viewModel.getPeople().observe(this, {
            val peoplePagerModel = it.data ?: arrayListOf()
            when (it.status) {
                Status.SUCCESS, Status.EMPTY -> {
                    hideProgress(peoplePagerModel.isEmpty())
                    adapter.replaceDataList(peoplePagerModel)
                }
                Status.ERROR -> {
                    hideProgress(peoplePagerModel.isEmpty())
                    it.message?.let { errorMessage -> showLongToast(errorMessage) }
                }
                Status.LOADING -> {
                    showProgress()
                }
                else -> Unit
            }
        })
        // Attached last, after viewModel is set, because the listener calls viewModel.loadMore.
        recyclerView.addOnScrollListener(OnScrollListener())
    }

    /**
     * The empty-state text is hidden both at once and again when the fade-in ends.
     */
    private fun showProgress() {
        listEmptyTextView?.visibility = View.INVISIBLE
        progressBar.animateCompat().apply {
            duration = 500
            alpha(1f)
            withEndAction {
                listEmptyTextView?.visibility = View.INVISIBLE
            }
        }.start()
    }

    /**
     * The empty text is hidden during the fade-out and shown only in its end action, and only when
     * isListEmpty is true.
     */
    private fun hideProgress(isListEmpty: Boolean) {
        listEmptyTextView?.visibility = View.INVISIBLE
        progressBar.animateCompat().apply {
            duration = 500
            alpha(0f)
            withEndAction {
                listEmptyTextView?.visibility = if (isListEmpty) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        }.start()
    }

    /**
     * Only forwards the filter; results arrive through the getPeople observer.
     */
    fun onFilterChanged(filter: MutableMap<FilterItem, ItemListDataHolder>) {
        viewModel.filter(filter)
    }

    fun onSearchPatternChanged(searchPattern: String) {
        // The search call runs inside refresh, so the view model sees the pattern only as refresh
        // decides.
        searchTimerWatchDog.refresh {
            viewModel.search(searchPattern)
        }
    }

    /**
     * Holders of other types are ignored, and nothing opens once the fragment is detached.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        (primeDataHolder as? PersonDataHolder)?.let {
            activity?.let { activity ->
                ProfileActivity.start(
                    activity, it.data.personCode, it.data.isFavorite
                )
            }
        }
    }

    /**
     * "1" marks a favorite and triggers the delete call; any other value, including null or "0",
     * triggers the add call.
     */
    fun toggleFavorite(dataHolder: PersonDataHolder) {
        launch(Dispatchers.IO + exceptionHandler) {
            val response = if (dataHolder.data.isFavorite == "1") {
                // Token and user code are read from PreferenceManager on the IO dispatcher each
                // time a toggle runs.
                PreferenceManager.getInstance(activityContext).accessToken.let { accessToken ->
                    PreferenceManager.getInstance(activityContext).userCode.let { userCode ->
                        WebServiceManager.deleteFavoriteGroupMembers(
                            accessToken,
                            userCode,
                            arrayListOf(dataHolder.data.personCode)
                        )
                    }
                }
            } else {
                PreferenceManager.getInstance(activityContext).accessToken.let { accessToken ->
                    PreferenceManager.getInstance(activityContext).userCode.let { userCode ->
                        WebServiceManager.favoriteGroupMembers(
                            accessToken,
                            userCode,
                            arrayListOf(dataHolder.data.personCode)
                        )
                    }
                }
            }
            // The result is applied on the main thread because it touches the adapter and shows
            // toasts.
            withContext(Dispatchers.Main) {
                when (response.status) {
                    Status.SUCCESS -> {
                        showToast(response.data?.message)
                        dataHolder.data.apply {
                            // The flag changes only after SUCCESS, by the same rule as the
                            // request: "1" becomes "0" and any other value becomes "1".
                            isFavorite = if (isFavorite == "1") {
                                "0"
                            } else {
                                "1"
                            }
                        }
                        // Redraws just the row at the holder's stored position instead of
                        // reloading the list.
                        adapter.notifyItemChanged(dataHolder.listPosition)
                        FavoritePeopleUpdateEvent().post()
                    }
                    Status.ERROR -> {
                        showToast(response.message)
                    }
                    else -> Unit
                }
            }
        }
    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) = Unit

    private inner class OnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only downward scrolls (dy > 0) can request another page.
            if (dy > 0) {
                val totalItemCount = layoutManager.itemCount
                val visibleItemCount = layoutManager.childCount
                val first = layoutManager.findFirstVisibleItemPosition()
                // Request the next page when the list is scrolled close to its end.
                if (visibleItemCount + first >= totalItemCount - 12) {
                    // Example: with 50 items, 10 visible and the first at 28, 10 + 28 = 38 reaches
                    // 50 - 12 = 38, so loadMore runs; it runs again on each later downward scroll
                    // event while the condition holds.
                    viewModel.loadMore()
                }
            }
        }
    }
}
