/*
 * Shows categories in a four-column grid fed by HomeCategoriesViewModel, with pull-to-refresh,
 * paging on scroll and an animated progress indicator. onInitViews wires the refresh layout, the
 * layout manager, the adapter and then the observer, so viewModel, adapter and layoutManager are
 * usable only after it has run. The observer turns each status into showProgress or hideProgress
 * and swaps the adapter's list on success or empty. The scroll listener asks the view model for
 * more near the end, and tapping a category opens its members screen.
 */
package ir.nordetor.application.view.home.categories

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.aminography.primeadapter.PrimeAdapterAsyncDiffer
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.home.dataholder.CategoryDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.categories.CategoriesActivity
import ir.nordetor.application.view.categories.categorymembers.CategoryMembersActivity
import ir.nordetor.application.view.home.categories.adapter.CategoriesAdapter

class HomeCategoriesFragment : BaseFragment(R.layout.fragment_home_categories),
        OnRecyclerViewItemClickListener {

    private lateinit var viewModel: HomeCategoriesViewModel
    private lateinit var adapter: CategoriesAdapter
    private lateinit var layoutManager: GridLayoutManager




    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Pulling to refresh shows the spinner and calls getData, which reloads the list and
        // clears the spinner right away, without waiting for a result.
        requireView().findViewById<SwipeRefreshLayout>(R.id.rootLayouts).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                requireView().findViewById<SwipeRefreshLayout>(R.id.rootLayouts).isRefreshing = true
                getData()
            }

        })
        // Stored in the shared companion field, so every instance sees the latest value; a 1080 px
        // wide screen gives 216.
        itemDimension = itemDimension()

        // Forcing isLayoutRTL to true lays the columns out from right to left whatever the
        // device's layout direction is.
        layoutManager = object : GridLayoutManager(activity, 4) {
            override fun isLayoutRTL(): Boolean {
                return true
            }
        }
        // Built after layoutManager because the adapter is given that manager, which
        // OnScrollListener also reads for its counts.
        adapter = PrimeAdapterAsyncDiffer
                .with(requireView().findViewById(R.id.recyclerView))
                .setItemClickListener(this)
                .setLayoutManager(layoutManager)
                .setHasFixedSize(true)
                .setDiffUtilCallback(CategoriesAdapter.diffUtilCallback)
                .set()
                .build(CategoriesAdapter::class.java)


        // Scoped to this fragment, so the view model and its loaded pages outlive a view
        // recreation.
        viewModel = ViewModelProvider(this, HomeCategoriesViewModel.Factory(getActivityContext()))[HomeCategoriesViewModel::class.java]
        viewModel.categories.observe(viewLifecycleOwner, Observer {
            // Null data becomes an empty list, so both the empty-state check and replaceDataList
            // always get a list.
            val data = it.data ?: arrayListOf()
            when (it.status) {
                Status.SUCCESS, Status.EMPTY -> {
                    hideProgress(data.isEmpty())
                    adapter.replaceDataList(data)
                }
                // On error the shown list is not replaced; the empty text appears only if the
                // result carries no data, and a message is toasted only when one is present.
                Status.ERROR -> {
                    hideProgress(data.isEmpty())
                    it.message?.let {
                        showLongToast(it)
                    }
                }
                Status.LOADING -> {
                    showProgress()
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(OnScrollListener())
        requireView().findViewById<TextView>(R.id.allCategoriesTextView1).setOnClickListener {
            CategoriesActivity.start(getActivityContext())
        }
    }

    private fun getData(){
        viewModel.retry()
        requireView().findViewById<SwipeRefreshLayout>(R.id.rootLayouts).isRefreshing = false
    }


    private inner class OnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (dy > 0) {
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                // load the next page shortly before the end of the list is reached
                if (visibleItemCount + pastVisibleItems >= totalItemCount - 12) {
                    viewModel.loadMore()
                }
            }
        }
    }

    /**
     * Hides the empty text and fades the progress bar in over 500 ms.
     */
    private fun showProgress() {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar).animateCompat().apply {
            setDuration(500)
            alpha(1f)
            withEndAction(object : Runnable{
                override fun run() {
                    // view may already be gone when the animation ends, hence the null-safe
                    // lookup.
                    view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility = View.INVISIBLE                }

            })
            start()
        }

    }

    /**
     * Fades the progress bar out over 500 ms, then sets the empty text by showEmptyState.
     */
    private fun hideProgress(showEmptyState: Boolean) {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility = View.INVISIBLE

        requireView().findViewById<ProgressBar>(R.id.progressBar).animateCompat().apply {
            setDuration(500)
            alpha(0f)

            withEndAction {
                // Set only after the fade ends, so the empty text never shows under a visible bar.
                view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility = if (showEmptyState) View.VISIBLE else View.INVISIBLE

            }
            start()
        }
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is CategoryDataHolder) {
            // Only category items react to a tap; the members screen gets the category's skillId
            // and skillName.
            CategoryMembersActivity.start(getActivityContext(), primeDataHolder.data.skillId, primeDataHolder.data.skillName)
        }
    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {

    }

    private fun itemDimension(): Int {
        // The division result is truncated by toInt, so 1079 px gives 215.
        return (getActivityContext().getScreenSize().x / 5.0).toInt()
    }

    companion object {
        /**
         * Holds 100 until the first onInitViews overwrites it.
         */
        var itemDimension = 100
        /**
         * Attaches an empty arguments bundle.
         */
        fun newInstance(): HomeCategoriesFragment = HomeCategoriesFragment().also {
            val bundle = Bundle()



            it.arguments = bundle
        }
    }
}
