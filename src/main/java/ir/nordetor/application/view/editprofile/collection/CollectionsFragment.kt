/*
 * Collections come from a CollectionsViewModel made by its Factory and scoped to this fragment;
 * the adapter shows whatever its collection LiveData emits. Search text and filter changes arrive
 * from the activity through onSearchPatternChanged and onFilterChanged, and row ticks arrive
 * through onCheckChanged, so the search, the filter and the selection all go to the view model.
 * Those entry points use the lateinit viewModel, so they work only after onInitViews has run.
 * EventBus registration lasts as long as the view, from onInitViews to onDestroyView.
 */
package ir.nordetor.application.view.editprofile.collection

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.editprofile_collection.CollectionDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.collectionDialog.CollectionDialogFragment
import ir.nordetor.application.view.editprofile.collection.adapter.CollectionsAdapter
import ir.nordetor.application.view.editprofile.collection.callback.ICollectionViewHolderCallback
import ir.nordetor.application.view.editprofile.collection.callback.ICollectionsFragmentCallback
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The searchable, filterable list of collections in CollectionsActivity; ticked rows are handed
 * back to the activity by the add button. A missing collection can be made in the new-collection
 * form, and is then searched for by its name.
 */
class CollectionsFragment : BaseFragment(R.layout.fragment_collections), ICollectionViewHolderCallback {

    /**
     * Stays null until registerCallback is called; until then a tap on the add button does
     * nothing.
     */
    private var callback: ICollectionsFragmentCallback? = null
    private lateinit var viewModel: CollectionsViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the view model is not shared with the activity or with other
        // fragments.
        viewModel = ViewModelProvider(this, CollectionsViewModel.Factory(activityContext))
            .get(CollectionsViewModel::class.java)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = PrimeAdapter.with(recyclerView)
            .setLayoutManager(LinearLayoutManager(activityContext))
            .set()
            .build(CollectionsAdapter::class.java)
        // Row check boxes report through this callback, which lands in onCheckChanged.
        adapter.iCollectionViewHolderCallback = this
        // The next page is asked for once the list can't scroll further down.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Both conditions must hold, so upward scrolls and layout passes (dy 0) never
                // load. A first page too short to scroll never reaches this line, so no further
                // page is asked for from here.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) viewModel.loadMore()
            }
        })
        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        // Bound to the view's lifecycle, so the observer is dropped in onDestroyView along with
        // the views it touches.
        viewModel.collection.observe(viewLifecycleOwner) { resource ->
            progressBar.visibility = if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
            when (resource.status) {
                // On error the list keeps what it showed before. LOADING with data still replaces
                // the list through the else branch.
                Status.ERROR -> showToast(resource.message)
                else -> resource.data?.let { adapter.replaceDataList(it) }
            }
        }
        rootView.findViewById<View>(R.id.addButton).setOnClickListener {
            callback?.onAddCollectionsClicked(viewModel.selectedCollections)
        }
        rootView.findViewById<View>(R.id.newCollectionButton).setOnClickListener {
            // The form answers through the sticky SearchCollectionData event handled in
            // onCollectionCreated, not through a callback.
            CollectionDialogFragment.newInstance().show(childFragmentManager)
        }
        // Paired with the unregister in onDestroyView, so a recreated view registers again only
        // after the old one has unregistered.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A collection made in the new-collection form is looked up by its name in the search field.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onCollectionCreated(event: SearchCollectionData) {
        // Removing the sticky event means it is handled once and is not delivered again on the
        // next registration.
        EventBus.getDefault().removeStickyEvent(event)
        // The search field belongs to the activity; requireActivity throws if the fragment is no
        // longer attached.
        if (event.data) requireActivity().findViewById<EditText>(R.id.searchEditText).setText(event.name)
    }

    fun registerCallback(callback: ICollectionsFragmentCallback) {
        this.callback = callback
    }

    fun onSearchPatternChanged(pattern: String) = viewModel.search(pattern)

    fun onFilterChanged(filter: Map<FilterItem, ItemListDataHolder>) = viewModel.filter(filter)

    override fun onCheckChanged(dataHolder: CollectionDataHolder, isChecked: Boolean) {
        if (isChecked) viewModel.selectItem(dataHolder) else viewModel.deselectItem(dataHolder)
    }
}
