/*
 * Shows categories in a four-column grid, filled from the view model's categories LiveData, whose
 * status drives a fading progress bar, an empty-state text and error toasts. The search field's
 * text, whether typed, cleared or spoken, is passed on debounced to viewModel.search.
 * Pull-to-refresh calls retry, and scrolling down near the end of the list calls loadMore.
 * onInitViews must build the layout manager and the view model before their listeners can fire,
 * because the scroll and refresh listeners use both. Tapping a category opens its members screen.
 */
package ir.nordetor.application.view.categories

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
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
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.categories.categorymembers.CategoryMembersActivity
import ir.nordetor.application.view.component.TimerWatchDog
import ir.nordetor.application.view.home.categories.adapter.CategoriesAdapter

import kotlinx.android.synthetic.main.fragment_categories.*
import kotlinx.android.synthetic.main.fragment_categories.view.*

class CategoriesFragment : BaseFragment(R.layout.fragment_categories),
    OnRecyclerViewItemClickListener {

    companion object {
        fun newInstance(): CategoriesFragment {
            return CategoriesFragment().apply {
                // The arguments bundle is empty because the fragment reads no arguments.
                arguments = Bundle()
            }
        }
    }

    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: CategoriesAdapter
    private lateinit var viewModel: CategoriesViewModel
    // The 500 passed here is the pause, presumably in milliseconds, that the search debounce waits
    // for.
    private val searchTimerWatchDog = TimerWatchDog(500)


    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {

        // The swipe indicator is switched off at once. Loading feedback comes from the progress
        // bar through the LOADING status instead.
        view!!.swipeRecycler.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.retry()
                view!!.swipeRecycler.isRefreshing = false
            }
        })

        layoutManager = object : GridLayoutManager(activity, 4) {
            // Forcing right-to-left places the first category in the right-hand column whatever
            // the device locale.
            override fun isLayoutRTL(): Boolean = true
        }
        adapter = PrimeAdapterAsyncDiffer
            .with(recyclerView)
            .setItemClickListener(this)
            .setLayoutManager(layoutManager)
            .setHasFixedSize(true)
            .setDiffUtilCallback(CategoriesAdapter.diffUtilCallback)
            .set()
            .build<CategoriesAdapter>()

        viewModel = ViewModelProvider(
            this,
            CategoriesViewModel.Factory(
                activityContext
            )
        )
            .get(CategoriesViewModel::class.java)

        viewModel.categories.observe(
            this,
            Observer { resource: Resource<List<CategoryDataHolder>> ->
                val categories = resource.data ?: mutableListOf()
                when (resource.status) {
                    // SUCCESS and EMPTY both replace the whole list, and EMPTY with no data clears
                    // it.
                    Status.SUCCESS, Status.EMPTY -> {
                        hideProgress(categories.isEmpty())
                        adapter.replaceDataList(categories)
                    }

                    // On error the adapter keeps its current rows. Only the toast and the
                    // empty-state check use the resource.
                    Status.ERROR -> {
                        hideProgress(categories.isEmpty())
                        resource.message?.let { showLongToast(it) }
                    }

                    Status.LOADING -> {
                        showProgress()
                    }

                    else -> {

                    }

                }
            })

        // Attached after the view model exists, since the listener calls loadMore on it.
        view!!.recyclerView.addOnScrollListener(OnScrollListener())

        view!!.searchEditText.adjustFontSize()

        view!!.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onSearchPatternChanged(searchPattern = s?.toString() ?: "")
                // Whitespace-only text counts as blank and brings back the search icon. The
                // pattern passed on still keeps the whitespace.
                if (s != null && s.isBlank()) {
                    view!!.searchImageView.isVisible = true
                    view!!.clearImageView.isVisible = false
                } else {
                    view!!.searchImageView.isVisible = false
                    view!!.clearImageView.isVisible = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        view!!.microphoneImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                promptAudioSearch()
            }
        })

        view!!.clearImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting empty text goes through the text watcher, which searches with "" and
                // swaps the icons back.
                view!!.searchEditText.setText("")
            }
        })

    }

    // Registers the same status handling as onInitViews on the categories data and then turns off
    // the refresh indicator.
    private fun getData() {
        viewModel.categories.observe(
            this,
            Observer { resource: Resource<List<CategoryDataHolder>> ->
                val categories = resource.data ?: mutableListOf()

                when (resource.status) {
                    Status.SUCCESS, Status.EMPTY -> {
                        hideProgress(categories.isEmpty())
                        adapter.replaceDataList(categories)
                    }

                    Status.ERROR -> {
                        hideProgress(categories.isEmpty())
                        resource.message?.let { showLongToast(it) }
                    }

                    Status.LOADING -> {
                        showProgress()
                    }

                    else -> {

                    }

                }
            })
        view!!.swipeRecycler.isRefreshing = false
    }

    override fun onAudioSearchResult(result: String) {
        // Placing the spoken result in the field runs it through the text watcher, so it is
        // searched like typed text.
        view!!.searchEditText.setText(result)
    }

    private fun showProgress() {
        // The empty-state text is hidden both before and after the fade-in, so it never shows
        // while loading.
        listEmptyTextView?.isInvisible = true
        progressBar.animateCompat().apply {
            duration = 500
            alpha(1f)
            withEndAction(Runnable {
                listEmptyTextView?.isInvisible = true
            })
            start()
        }
    }

    private fun hideProgress(showEmptyState: Boolean) {
        // The empty-state text stays hidden during the fade-out and appears at its end only if
        // showEmptyState is true.
        listEmptyTextView?.isInvisible = true
        progressBar.animateCompat().apply {
            duration = 500
            alpha(0f)
            withEndAction(Runnable {
                listEmptyTextView?.isInvisible = !showEmptyState
            })
            start()
        }
    }

    private fun onSearchPatternChanged(searchPattern: String) {
        // The bar fades in only when it is fully transparent, so repeated keystrokes during a fade
        // do not restart the animation.
        if (progressBar.alpha == 0f) {
            progressBar.animate().apply {
                duration = 500
                alpha(1f)
                withStartAction(Runnable {
                    listEmptyTextView.isInvisible = true
                })
                start()
            }
        }
        // Debounce the search until typing pauses
        searchTimerWatchDog.refresh {
            viewModel.search(searchPattern)
        }
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        // Only category rows open the members screen; other holder types are ignored.
        if (primeDataHolder is CategoryDataHolder) {
            CategoryMembersActivity.start(
                activityContext,
                primeDataHolder.data.skillId,
                primeDataHolder.data.skillName
            )
        }
    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {

    }

    private inner class OnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Only downward scrolls (dy > 0) are checked. The check runs on every such scroll
            // event while the condition holds, so loadMore can be called many times.
            if (dy > 0) {
                val visibleItemCount = layoutManager.childCount
                val pastVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val total = layoutManager.itemCount
                val threshold = 12

                // For example, 16 visible children starting at position 40 out of 60 items gives
                // 56 ≥ 48, so more are loaded.
                if (visibleItemCount + pastVisibleItem >= total - threshold) {
                    viewModel.loadMore()
                }
            }
        }
    }

}
