/*
 * A bottom sheet that wires one view model to a list. Each change of the search text, each scroll
 * past the bottom, and each emission of the view model's liveData goes into the adapter.
 * Subclasses supply the view model through provideViewModel, which runs once per onInitViews, and
 * handle taps in onItemClick. Callers chain registerCallback and registerHostView, which fill the
 * protected callback and hostView fields that subclasses read.
 */
package ir.nordetor.application.view.filter.bottomsheet.base

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.adapter.ItemListAdapter
import ir.nordetor.application.view.filter.bottomsheet.base.callback.IItemListBottomSheetDialogFragmentCallback

/**
 * A searchable one-choice list in a bottom sheet. The subclass gives the view model that loads the
 * items and says what a tapped item means.
 */
abstract class ItemListBottomSheetDialogFragment :
    BaseBottomSheetDialogFragment(R.layout.fragment_bottom_sheet_item_list),
    OnRecyclerViewItemClickListener {

    /**
     * Null unless registerCallback ran before the sheet is used.
     */
    protected var callback: IItemListBottomSheetDialogFragmentCallback? = null
    /**
     * The view the sheet was opened for, or null if registerHostView was never called.
     */
    protected var hostView: View? = null

    private lateinit var adapter: ItemListAdapter

    /**
     * Called only from onInitViews. The returned model's liveData is observed with this fragment
     * as its owner.
     */
    abstract fun provideViewModel(): ItemListBottomSheetViewModel

    override fun onInitViews(rootView: View) {
        val viewModel = provideViewModel()
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        adapter = PrimeAdapter.with(recyclerView)
            .setLayoutManager(LinearLayoutManager(activityContext))
            .setItemClickListener(this)
            .set()
            .build(ItemListAdapter::class.java)
        // The next page is asked for once the list can't scroll further down.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads only on a downward scroll that has reached the end. A list too short to
                // scroll never asks for more pages from here.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) viewModel.loadMore()
            }
        })
        rootView.findViewById<AppCompatEditText>(R.id.searchEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Each edit sends the whole text, so clearing the field searches for "". A
                    // null Editable is also sent as "".
                    viewModel.search(s?.toString() ?: "")
                }
            })
        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        // Null resources are skipped before the progress bar is touched.
        viewModel.liveData.observe(this) { resource ->
            if (resource == null) return@observe
            progressBar.visibility = if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
            when (resource.status) {
                // On error the list keeps its previous rows. LOADING with data replaces them
                // through the else branch.
                Status.ERROR -> showToast(resource.message)
                else -> resource.data?.let { adapter.replaceDataList(it) }
            }
        }
    }

    /**
     * Long clicks are deliberately ignored; only single taps matter.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }

    /**
     * Returns this so that calls chain, as in registerCallback(cb).registerHostView(v).
     */
    fun registerCallback(callback: IItemListBottomSheetDialogFragmentCallback): ItemListBottomSheetDialogFragment {
        this.callback = callback
        return this
    }

    fun registerHostView(hostView: View): ItemListBottomSheetDialogFragment {
        this.hostView = hostView
        return this
    }
}
