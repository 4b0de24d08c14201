/*
 * Shows MyActivitiesViewModel.myActivities and calls loadMore whenever the list cannot scroll
 * further down. Each emitted value replaces the whole list, so earlier pages stay visible only if
 * the emitted list holds every loaded page.
 */
package ir.nordetor.application.view.profile.myactivities

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.profile.myactivities.adapter.MyActivitiesAdapter

/**
 * The user's score history; the next page is asked for when the list is scrolled to its end.
 */
class MyActivitiesFragment : BaseFragment(R.layout.fragment_club_list) {

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = PrimeAdapter.with(recyclerView)
            .setLayoutManager(LinearLayoutManager(activity))
            .set()
            .build(MyActivitiesAdapter::class.java)
        val viewModel = ViewModelProvider(this, MyActivitiesViewModel.Factory(activityContext))[MyActivitiesViewModel::class.java]
        viewModel.myActivities.observe(this) {
            when (it.status) {
                // Null data clears the list; errors keep it and show the message if there is one.
                Status.SUCCESS, Status.EMPTY -> adapter.replaceDataList(it.data ?: listOf())
                Status.ERROR -> it.message?.let { message -> showLongToast(message) }
                else -> {}
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // onScrolled runs on every scroll step and also after layouts with zero deltas. So
                // loadMore can fire several times at the bottom, and also when a short list cannot
                // scroll at all.
                if (!recyclerView.canScrollVertically(1)) viewModel.loadMore()
            }
        })
    }
}
