/*
 * Shows the user's selected people in a four-column grid fed by the people LiveData of
 * HomeSelectedPeopleViewModel, fading a progress bar in while loading and out otherwise. A long
 * press starts an item's postponed delete, and a tap while it waits cancels it; otherwise a tap
 * opens the profile. When the adapter reports a finished delete, the fragment calls the web
 * service on the IO dispatcher and, on success, posts FavoritePeopleUpdateEvent and reloads
 * through retry. It stays subscribed to EventBus from onCreate to onDestroy so those events
 * trigger a reload, and scrolling down near the end asks the view model to load more.
 */
package ir.nordetor.application.view.home.selectedpeople

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener

import ir.nordetor.application.R
import ir.nordetor.application.logic.event.FavoritePeopleUpdateEvent
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.home.dataholder.SelectedPersonDataHolder
import ir.nordetor.application.model.remote.response.users.DeleteFavoriteGroupMembersResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.home.selectedpeople.adapter.SelectedPeopleAdapter
import ir.nordetor.application.view.home.selectedpeople.callback.ISelectedPersonViewHolderCallback
import ir.nordetor.application.view.profile.ProfileActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeSelectedPeopleFragment : BaseFragment(R.layout.fragment_home_selected_people), OnRecyclerViewItemClickListener, ISelectedPersonViewHolderCallback {

    private lateinit var adapter: SelectedPeopleAdapter
    private lateinit var layoutManager: GridLayoutManager
    lateinit var viewModel: HomeSelectedPeopleViewModel

    companion object {
        /**
         * Shared across instances: starts at 100 and is overwritten in onInitViews with a fifth of
         * the screen width.
         */
        var itemDimension = 100
        fun newInstance(): HomeSelectedPeopleFragment {
            val args = Bundle()
            val fragment = HomeSelectedPeopleFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        itemDimension = itemDimension()
        // The layout is forced right to left whatever the device locale, so the first item sits in
        // the rightmost of the four columns.
        layoutManager = object : GridLayoutManager(activity, 4) {
            override fun isLayoutRTL(): Boolean {
                return true
            }
        }

        adapter = PrimeAdapter.with(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                .setItemClickListener(this)
                .setLayoutManager(layoutManager)
                .setHasFixedSize(true)
                .set().build(SelectedPeopleAdapter::class.java)
        // The adapter reports finished postponed deletes back through this callback to
        // onDeleteFinished.
        adapter.iSelectedPersonViewHolderCallback = this

        val viewModelFactory = HomeSelectedPeopleViewModel.Factory(getActivityContext())
        viewModel = ViewModelProvider(this, viewModelFactory).get(HomeSelectedPeopleViewModel::class.java)
        // Null data counts as an empty list, so the empty text can show. ERROR hides progress
        // without replacing the list, so rows already shown stay.
        viewModel.people.observe(viewLifecycleOwner, Observer {
            val data = it.data ?: mutableListOf()
            when (it.status) {
                Status.SUCCESS, Status.EMPTY -> {
                    hideProgress(data.isEmpty())
                    adapter.replaceDataList(data)
                }
                Status.ERROR -> {
                    hideProgress(data.isEmpty())
                }
                Status.LOADING -> {
                    showProgress()
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(OnScrollListener())
    }

    private fun showProgress() {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility = View.INVISIBLE
        // The end action goes through the nullable view because the fragment's view may be gone by
        // the time the 500 ms animation ends.
        requireView().findViewById<ProgressBar>(R.id.progressBar).animateCompat()
                .setDuration(500)
                .alpha(1.0f)
                .withEndAction {
                    view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility = View.INVISIBLE
                }.start()
    }

    private fun hideProgress(showEmptyState: Boolean) {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).animateCompat()
                .setDuration(500)
                .alpha(0.0f)
                .withEndAction {
                    // The empty text appears only after the fade-out ends, and only when the
                    // status carried no items.
                    view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility = if (showEmptyState) View.VISIBLE else View.INVISIBLE
                }.start()
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is SelectedPersonDataHolder) {
            // WAITING means a delete is pending: a tap cancels it and redraws the row. Any other
            // state opens the profile with the person's code and favourite flag.
            when (primeDataHolder.deleteOperation.state()) {
                PostponeOperation.State.WAITING -> {
                    primeDataHolder.deleteOperation.cancel()
                    adapter.notifyItemChanged(primeDataHolder.listPosition)
                }
                else -> {
                    // start profile activity
                    activity?.let { ProfileActivity.start(it, primeDataHolder.data.personCode, primeDataHolder.data.isFavorite) }
                }
            }
        }
    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is SelectedPersonDataHolder) {
            when (primeDataHolder.deleteOperation.state()) {
                // Only NOT_STARTED starts a delete; long presses while one is waiting or
                // afterwards do nothing.
                PostponeOperation.State.NOT_STARTED -> {
                    primeDataHolder.deleteOperation.start()
                    adapter.notifyItemChanged(primeDataHolder.listPosition)
                }
                else -> {}
            }
        }
    }

    override fun onDeleteFinished(dataHolder: SelectedPersonDataHolder) {
        // The request sends a one-element list holding this person's code, with the token and user
        // code read from preferences. The result is handled back on the main thread because it
        // shows toasts and touches the view model.
        launch(Dispatchers.IO + exceptionHandler) {
            val httpResponse = WebServiceManager.deleteFavoriteGroupMembers(PreferenceManager.getInstance(getActivityContext()).accessToken, PreferenceManager.getInstance(getActivityContext()).userCode, arrayListOf(dataHolder.data.personCode))
            withContext(Dispatchers.Main) {
                // The cast allows null, so a success with no body shows a toast built from a null
                // message instead of throwing.
                val response = httpResponse.data as DeleteFavoriteGroupMembersResponseModel?
                when (httpResponse.status) {
                    Status.SUCCESS -> {
                        showToast(response?.message)
                        FavoritePeopleUpdateEvent().post()
                        viewModel.retry()
                    }
                    Status.ERROR -> {
                        showToast(httpResponse.message)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun itemDimension(): Int {
        // Screen width divided by 5.0 and truncated, for example 1080 px gives 216.
        return (getScreenSize(getActivityContext()).x / 5.0).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // fragment's whole life, not just while its view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so retry is called from the UI thread even when the event is
     * posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: FavoritePeopleUpdateEvent) {
        viewModel.retry()
    }

    private inner class OnScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only downward scrolls can trigger loading more.
            if (dy > 0) {
                val totalItemCount: Int = layoutManager.itemCount
                // First visible position plus child count approximates the position after the last
                // visible item. For example, with 40 items, first visible 20 and 8 children, this
                // gives 28, leaving 12, which meets the threshold and calls loadMore.
                val lastVisibleItem: Int = layoutManager.findFirstVisibleItemPosition() + layoutManager.childCount
                if (totalItemCount - lastVisibleItem <= 12) {
                    viewModel.loadMore()
                }
            }
        }
    }
}
