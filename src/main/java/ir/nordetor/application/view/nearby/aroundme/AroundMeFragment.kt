/*
 * Shows a list of nearby people whose rows have swipe menus for requesting membership, adding a
 * contact, adding to a group, sharing and toggling a favorite, and pages in more people as the
 * user scrolls down. onInitViews builds the adapter, the swipe handler and the scroll listener.
 * After that, initViewModel must be called with a query, filter and optional location. It creates
 * the view model, whose people LiveData drives the progress fade, the empty-state text and the
 * list contents. The scroll listener reads the lateinit viewModel, so a downward scroll before
 * initViewModel throws UninitializedPropertyAccessException.
 */
package ir.nordetor.application.view.nearby.aroundme

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.R
import ir.nordetor.application.logic.event.FavoritePeopleUpdateEvent
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.nearby.dataholder.AroundMeDataHolder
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
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.home.groups.dialog.addmember.GroupAddMemberDialogFragment
import ir.nordetor.application.view.nearby.aroundme.adapter.AroundMeAdapter
import ir.nordetor.application.view.nearby.aroundme.callbcack.IAroundMeViewHolderCallback
import ir.nordetor.application.view.people.dialog.addcontact.AddContactDialogFragment
import ir.nordetor.application.view.people.dialog.choosenumber.ChooseNumberActionType
import ir.nordetor.application.view.people.dialog.choosenumber.ContactChooseNumberDialogFragment
import ir.nordetor.application.view.people.dialog.requestmembership.RequestContactMembershipDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactDialogFragment
import ir.nordetor.application.view.profile.ProfileActivity
import kotlinx.android.synthetic.main.fragment_around_me.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Acts as the adapter's item-click listener and as the row callback, so taps on a row and on its
 * call or message buttons all land here.
 */
class AroundMeFragment : BaseFragment(R.layout.fragment_around_me), OnRecyclerViewItemClickListener,
    IAroundMeViewHolderCallback {

    /**
     * Shared with OnScrollListener, which reads its child count, item count and first visible
     * position to decide when to page.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Built once in onInitViews, and every people result from the view model is pushed into it.
     */
    private lateinit var adapter: AroundMeAdapter
    /**
     * Assigned only in initViewModel and used by the scroll listener's loadMore call.
     */
    private lateinit var viewModel: AroundMeViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        layoutManager = LinearLayoutManager(activity)
        // The divider is inset 8dp on each side, converted to pixels for the current density.
        adapter = PrimeAdapter.with(requireView().recyclerView)
            .setItemClickListener(this)
            .setLayoutManager(layoutManager)
            .setHasFixedSize(true)
            .setDivider(
                ContextCompat.getColor(activityContext, R.color.colorDivider),
                insetLeft = dp2px(activityContext, 8f).toInt(),
                insetRight = dp2px(activityContext, 8f).toInt()
            )
            .set()
            .build(AroundMeAdapter::class.java)
            .apply {
                // Registers this fragment so the row call and message buttons reach onCallClicked
                // and onMessageClicked.
                iAroundMeViewHolderCallback = this@AroundMeFragment
            }
        // activity!! throws if the fragment is not attached when views are initialised.
        val swipeMenuHandler = SwipeMenuHandler(activity!!, requireView().recyclerView)
        swipeMenuHandler
            .setSwipeOptionViews(
                R.id.cardImageView,
                R.id.shareImageView,
                ir.nordetor.bisimchi.R.id.starImageView,
                R.id.cellPhoneImageView,
                R.id.groupImageView
            )
            .setSwipeable(ir.nordetor.bisimchi.R.id.contentRelativeLayout, R.id.rightMenuLinearLayout, R.id.leftMenuLinearLayout, object :
                SwipeMenuHandler.OnSwipeOptionsClickListener {
                override fun onSwipeOptionClicked(viewID: Int, position: Int): Boolean {
                    // position is the adapter index of the swiped row, and the cast throws
                    // ClassCastException if that row holds any other data holder type.
                    val aroundMeUserData = adapter.getItem(position) as AroundMeDataHolder
                    when (viewID) {
                        // Runs the membership request dialog inside withRole for
                        // GET_BISIMCHI_ACCESS_FOR_OTHERS, unlike the other options, which open
                        // directly.
                        R.id.cardImageView -> withRole(Role.GET_BISIMCHI_ACCESS_FOR_OTHERS) {
                            RequestContactMembershipDialogFragment.newInstance(
                                aroundMeUserData.data.name,
                                aroundMeUserData.data.family,
                                aroundMeUserData.data.avatarLink,
                                aroundMeUserData.data.personCode
                            ).show(fragmentManager)
                        }
                        R.id.cellPhoneImageView -> {
                            AddContactDialogFragment.newInstance(
                                aroundMeUserData.data.personCode,
                                aroundMeUserData.data.name,
                                aroundMeUserData.data.family,
                                aroundMeUserData.data.mobile,
                                aroundMeUserData.data.avatarLink
                            ).show(fragmentManager)
                        }
                        R.id.groupImageView -> {
                            GroupAddMemberDialogFragment.newInstance(aroundMeUserData.data.personCode)
                                .show(fragmentManager)
                        }
                        R.id.shareImageView -> {
                            ShareContactDialogFragment.newInstance(aroundMeUserData.data.personCode)
                                .show(fragmentManager)
                        }
                        // The star option does not open a dialog; it goes through the same network
                        // toggle as toggleFavorite.
                        ir.nordetor.bisimchi.R.id.starImageView -> {
                            toggleFavorite(aroundMeUserData)
                        }
                    }
                    // Every option returns false, whichever view was clicked.
                    return false
                }
            })
        requireView().recyclerView.addOnItemTouchListener(swipeMenuHandler)
        // Adds the paging listener defined at the bottom of this class.
        requireView().recyclerView.addOnScrollListener(OnScrollListener())
    }

    /**
     * Hides the empty text at once and again when the 500 ms fade-in ends, so it stays hidden even
     * if a hideProgress animation ends during the fade.
     */
    private fun showProgress() {
        requireView().listEmptyTextView?.visibility = View.INVISIBLE
        requireView().progressBar.animateCompat().setDuration(500).alpha(1f).withEndAction {
            view?.listEmptyTextView?.visibility = View.INVISIBLE
        }.start()
    }

    /**
     * The empty text is only shown after the 500 ms fade-out finishes, and only when
     * showEmptyState is true. view? skips the update if the view was destroyed before the
     * animation ended.
     */
    private fun hideProgress(showEmptyState: Boolean) {
        requireView().listEmptyTextView?.visibility = View.INVISIBLE
        requireView().progressBar.animateCompat().setDuration(500).alpha(0f).withEndAction {
            view?.listEmptyTextView?.visibility = if (showEmptyState) View.VISIBLE else View.INVISIBLE
        }.start()
    }

    fun initViewModel(query: String, filter: Map<FilterItem, ItemListDataHolder>, location: LatLng?) {
        // Fades the progress bar in only when it is fully transparent, so a bar that is already
        // visible, or partly faded, is not restarted.
        if (requireView().progressBar.alpha == 0f) {
            requireView().progressBar.animate()
                .setDuration(500)
                .alpha(1f)
                .withStartAction {
                    requireView().listEmptyTextView.visibility = View.INVISIBLE
                }
                .start()
        }
        // ViewModelProvider returns the existing instance for this fragment if one was already
        // created, so the query, filter and location passed to the factory only apply on the first
        // call.
        viewModel = ViewModelProvider(
            this,
            AroundMeViewModel.Factory(
                activityContext,
                query,
                filter,
                location
            )
        ).get(AroundMeViewModel::class.java)
        viewModel.getPeople().observe(this, Observer { resource ->
            val items = resource.data ?: ArrayList()
            when (resource.status) {
                // Replaces the whole adapter list with the resource data instead of appending to
                // it.
                Status.EMPTY, Status.SUCCESS -> {
                    hideProgress(items.isEmpty())
                    adapter.replaceDataList(items)
                }
                // On error the current list is left in place; the message is shown as a long toast
                // if present.
                Status.ERROR -> {
                    hideProgress(items.isEmpty())
                    resource.message?.let { showLongToast(it) }
                }
                Status.LOADING -> showProgress()
            }
        })
    }

    /**
     * Call and message share the same number-chooser dialog and differ only in the action type
     * passed to it.
     */
    override fun onCallClicked(dataHolder: AroundMeDataHolder) {
        ContactChooseNumberDialogFragment.newInstance(dataHolder.data, ChooseNumberActionType.CALL)
            .show(fragmentManager)
    }

    override fun onMessageClicked(dataHolder: AroundMeDataHolder) {
        ContactChooseNumberDialogFragment.newInstance(dataHolder.data, ChooseNumberActionType.MESSAGE)
            .show(fragmentManager)
    }

    /**
     * The safe cast makes clicks on any other holder type do nothing. The profile is opened with
     * the person's current isFavorite string.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        (primeDataHolder as? AroundMeDataHolder)?.let {
            activity?.let { activity ->
                ProfileActivity.start(activity, it.data.personCode, it.data.isFavorite)
            }
        }
    }

    /**
     * isFavorite uses the string "1" for favorite: "1" sends a delete and any other value sends an
     * add. On success the flag flips, for example "0" leads to favoriteGroupMembers and then
     * becomes "1". The preferences and the web call are read and made on the IO dispatcher.
     */
    fun toggleFavorite(dataHolder: AroundMeDataHolder) {
        launch(Dispatchers.IO + exceptionHandler) {
            val accessToken = PreferenceManager.getInstance(activityContext).accessToken
            val userCode = PreferenceManager.getInstance(activityContext).userCode
            val resource = if (dataHolder.data.isFavorite == "1") {
                WebServiceManager.deleteFavoriteGroupMembers(accessToken, userCode, arrayListOf(dataHolder.data.personCode))
            } else {
                WebServiceManager.favoriteGroupMembers(accessToken, userCode, arrayListOf(dataHolder.data.personCode))
            }
            // The UI is only touched after switching back to the main dispatcher.
            withContext(Dispatchers.Main) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        showToast(resource.data?.message)
                        dataHolder.data.isFavorite = if (dataHolder.data.isFavorite == "1") "0" else "1"
                        // listPosition picks the row to rebind so the star reflects the new flag.
                        adapter.notifyItemChanged(dataHolder.listPosition)
                        // Posts FavoritePeopleUpdateEvent only after a successful change, never on
                        // error.
                        FavoritePeopleUpdateEvent().post()
                    }
                    Status.ERROR -> showToast(resource.message)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Long clicks are ignored.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {

    }

    private inner class OnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(view, dx, dy)
            // Only downward scrolls (positive dy) can trigger paging.
            if (dy > 0) {
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                // Pages once the visible rows reach within 12 of the end. For example, 10 visible
                // with the first at 80 of 100 gives 90 >= 88, which triggers loadMore. This runs
                // on every qualifying scroll event, so loadMore can be called repeatedly.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount - 12) {
                    viewModel.loadMore()
                }
            }
        }
    }

    companion object {
        /**
         * Creates new instance of [AroundMeFragment].
         * @return new instance of [AroundMeFragment].
         */
        fun newInstance(): AroundMeFragment {
            val fragment = AroundMeFragment()
            // Arguments are set to an empty bundle; query, filter and location come later through
            // initViewModel.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
