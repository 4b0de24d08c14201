/*
 * Sets up the checkable, paged list in onInitViews but creates its view model only in
 * initViewModel. The host must call initViewModel with the search query, filters and location
 * before the user scrolls or checks a row, since both use viewModel. Each people emission updates
 * the progress bar, the empty-list text and the rows. Each check change goes to the view model,
 * and the new count goes to the callback. selectedPeople and cancelSelection expose the view
 * model's selection to the host.
 */
package ir.nordetor.application.view.nearby.sendmessage

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.nearby.dataholder.SendMessageDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.nearby.sendmessage.adapter.SendMessageAdapter
import ir.nordetor.application.view.nearby.sendmessage.callback.ISendMessageFragmentCallback
import ir.nordetor.application.view.nearby.sendmessage.callback.ISendMessageViewHolderCallback

/**
 * Checkable list of the people around the user; SendMessageActivity sends one SMS to the checked
 * ones.
 */
class SendMessageFragment : BaseFragment(R.layout.fragment_send_message), ISendMessageViewHolderCallback {

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: SendMessageAdapter
    private lateinit var viewModel: SendMessageViewModel
    private var callback: ISendMessageFragmentCallback? = null

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)
        // Fixed size tells the RecyclerView that data changes do not change its own size.
        adapter = PrimeAdapter.with(recyclerView)
            .setLayoutManager(layoutManager)
            .setHasFixedSize(true)
            .set()
            .build(SendMessageAdapter::class.java)
        // Row check changes come back to onCheckChanged.
        adapter.iSendMessageViewHolderCallback = this
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                // The next page is asked for once the last visible row is within 12 rows of the end.
                if (dy > 0 && layoutManager.childCount + layoutManager.findFirstVisibleItemPosition() >= layoutManager.itemCount - 12) {
                    // Example: 5 rows shown from position 23 with 40 items gives 28 ≥ 28, so this
                    // runs. It can run again on each further downward scroll event.
                    viewModel.loadMore()
                }
            }
        })
    }

    fun registerCallback(callback: ISendMessageFragmentCallback) {
        this.callback = callback
    }

    fun initViewModel(query: String, filter: Map<FilterItem, ItemListDataHolder>, location: LatLng?) {
        // On later calls ViewModelProvider returns the view model already created for this
        // fragment, and then the factory and these arguments are not used.
        viewModel = ViewModelProvider(this, SendMessageViewModel.Factory(activityContext, query, filter, location))
            .get(SendMessageViewModel::class.java)
        viewModel.people.observe(this, Observer { resource ->
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
            // While loading, only the progress bar changes and the current rows stay.
            if (resource.status == Status.LOADING) return@Observer
            // On error the data may be null, which shows an empty list and its notice before the
            // toast.
            val items = resource.data ?: listOf()
            requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView).visibility =
                if (items.isEmpty()) View.VISIBLE else View.GONE
            adapter.replaceDataList(items)
            if (resource.status == Status.ERROR) resource.message?.let { showLongToast(it) }
        })
    }

    fun selectedPeople(): Map<String, String> = viewModel.selectedPeople

    fun cancelSelection() {
        // Selection is cleared before the callback, so the host sees it empty.
        viewModel.deselectAll()
        callback?.onCancelSelection()
    }

    override fun onCheckChanged(dataHolder: SendMessageDataHolder, isChecked: Boolean) {
        dataHolder.isChecked = isChecked
        if (isChecked) viewModel.selectItem(dataHolder) else viewModel.deselectItem(dataHolder)
        callback?.onCheckCountChanged(viewModel.selectedPeople.size)
    }
}
