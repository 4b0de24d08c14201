/*
 * Shows the user's introduced people in a swipeable list and lets them delete or open entries. A
 * view model publishes status-tagged results, and each one fades a progress bar in or out, toggles
 * an empty-state label and replaces the adapter's rows. Swiping a row reveals a delete icon that
 * drives that row's postponed delete operation. When the operation completes, the adapter calls
 * back into onDeleteFinished, which sends a request on the IO dispatcher and removes the row on
 * the main thread on success. onInitViews must build the adapter before the swipe listener, the
 * observer or any callback touches it.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.introdcedpeople.dataholder.IntroducedPersonDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.component.SwipeMenuHandler
import ir.nordetor.application.view.profile.ProfileActivity
import ir.nordetor.application.view.profile.introdcedpeople.adapter.IntroducedPeopleAdapter
import ir.nordetor.application.view.profile.introdcedpeople.callback.IIntroducedPersonViewHolderCallback

import kotlinx.android.synthetic.main.fragment_introduced_people.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IntroducedPeopleFragment : BaseFragment(R.layout.fragment_introduced_people), OnRecyclerViewItemClickListener, IIntroducedPersonViewHolderCallback {

    /**
     * Assigned only in onInitViews. The swipe listener, the observer and onDeleteFinished all read
     * it, so none of them may run earlier.
     */
    private lateinit var adapter: IntroducedPeopleAdapter

    private lateinit var viewModel: IntroducedPeopleViewModel

    companion object {
        /**
         * Attaches an empty Bundle so that arguments is non-null even though nothing is passed.
         */
        fun newInstance(): IntroducedPeopleFragment {
            return IntroducedPeopleFragment().apply {
                arguments = Bundle()
            }
        }
    }


    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Registers this fragment as the item click listener, which routes row taps to onItemClick
        // and onItemLongClick.
        adapter = PrimeAdapter.with(view!!.recyclerView)
                .setItemClickListener(this)
                .setLayoutManager(LinearLayoutManager(activity))
                .setHasFixedSize(true)
                .set()
                .build(IntroducedPeopleAdapter::class.java)

        // Gives the adapter a path back to this fragment, through which onDeleteFinished and
        // onActionButtonClicked are reached.
        adapter.iIntroducedPersonViewHolderCallback = this


        val handler = SwipeMenuHandler(activity!!, view!!.recyclerView)
        handler.setSwipeOptionViews(ir.nordetor.bisimchi.R.id.deleteImageView).setSwipeable(ir.nordetor.bisimchi.R.id.cardView, R.id.rightMenuLinearLayout, R.id.leftMenuLinearLayout,
                object : SwipeMenuHandler.OnSwipeOptionsClickListener {
                    // Returns true only when a delete was just scheduled. Cancelling a waiting
                    // delete, any other state or any other view id all fall through to false.
                    override fun onSwipeOptionClicked(viewId: Int, position: Int): Boolean {
                        if (viewId == ir.nordetor.bisimchi.R.id.deleteImageView) {
                            // Rows whose holder is not an IntroducedPersonDataHolder are ignored.
                            val introducedPersonDataHolder = adapter.getItem(position)
                            if (introducedPersonDataHolder is IntroducedPersonDataHolder) {
                                // First tap schedules the delete, a tap while it is waiting cancels it
                                val operation = introducedPersonDataHolder.deleteOperation
                                when(operation.state()){
                                    PostponeOperation.State.NOT_STARTED -> {
                                        operation.start()
                                        return true;
                                    }
                                    PostponeOperation.State.WAITING -> operation.cancel()
                                    else -> {

                                    }
                                }
                            }
                        }
                        return false
                    }

                })

        // The swipe handler receives touches only after it is registered here; the configuration
        // above it has no effect until then.
        view!!.recyclerView.addOnItemTouchListener(handler)


        // Owned by this fragment, so the view model and its LiveData are scoped to it; the factory
        // receives the activity context.
        viewModel = ViewModelProvider(this,
                IntroducedPeopleViewModel.Factory(activityContext))
                .get(IntroducedPeopleViewModel::class.java)


        viewModel.introducedPeople.observe(this, Observer {
            // Null data becomes an empty list. For example, an ERROR result with no data still
            // ends with hideProgress(true), so the empty label appears alongside the toast.
            val list: List<IntroducedPersonDataHolder> = it.data ?: arrayListOf()
            when (it.status) {
                Status.SUCCESS -> {
                    hideProgress(list.isEmpty())
                    adapter.replaceDataList(list)
                }
                Status.ERROR -> {
                    hideProgress(list.isEmpty())
                    it.message?.let { it1 -> showLongToast(it1) }
                }
                Status.LOADING -> {
                    showProgress()
                }
                // Handled the same way as SUCCESS, so the adapter is cleared or refilled with
                // whatever list arrived.
                Status.EMPTY -> {
                    hideProgress(list.isEmpty())
                    adapter.replaceDataList(list)
                }
                else -> {

                }
            }
        })

    }

    /**
     * Fades the bar to full opacity over 500 ms; the label is hidden both before and after the
     * fade.
     */
    private fun showProgress() {
        view!!.listEmptyTextView?.visibility = View.INVISIBLE
        view!!.progressBar.animateCompat().run {
            setDuration(500)
            alpha(1F)
            withEndAction {
                view!!.listEmptyTextView?.visibility = View.INVISIBLE
            }
            start()
        }
    }

    /**
     * The label is hidden at once and only becomes visible after the 500 ms fade-out ends, and
     * only when showEmptyState is true.
     */
    private fun hideProgress(showEmptyState: Boolean) {
        view!!.listEmptyTextView?.visibility = View.INVISIBLE
        view!!.progressBar.animateCompat().run {
            setDuration(500)
            alpha(0F)
            withEndAction {
                view!!.listEmptyTextView?.visibility = if (showEmptyState) View.VISIBLE else View.INVISIBLE
            }
            start()
        }
    }

    override fun onDeleteFinished(dataHolder: IntroducedPersonDataHolder) {
        // The request runs off the main thread; failures thrown inside go to exceptionHandler
        // instead of crashing the app.
        launch(Dispatchers.IO + exceptionHandler) {
            val deletePersonResourceResponse = WebServiceManager.registerRequest(
                    PreferenceManager.getInstance(activityContext).accessToken,
                    dataHolder.data.personCode
            )
            // Adapter and toast calls must happen on the main thread, hence the switch before
            // touching them.
            withContext(Dispatchers.Main) {
                // On any status other than SUCCESS or ERROR nothing happens, so the row stays in
                // the list.
                when (deletePersonResourceResponse.status) {
                    Status.SUCCESS -> {
                        adapter.removeItem(dataHolder, true);
                        showToast(deletePersonResourceResponse.data?.message)
                    }
                    Status.ERROR -> {
                        showToast(deletePersonResourceResponse.message);
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is IntroducedPersonDataHolder) {
            // Only people in the CONFIRMED state open a profile; taps on any other row do nothing.
            if (primeDataHolder.data.stateId == IntroducedPersonDataHolder.Status.CONFIRMED.code)
                ProfileActivity.start(activityContext, primeDataHolder.data.personCode, "0")
        }
    }

    /**
     * Long clicks and action-button taps are accepted but currently trigger no behaviour.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {

    }

    override fun onActionButtonClicked(dataHolder: IntroducedPersonDataHolder) {
    }

}
