/*
 * Shows MyGiftsViewModel.giftList in a list, and each emitted value replaces the whole list. The
 * view model is scoped to this fragment and built with the activity context.
 */
package ir.nordetor.application.view.profile.mygifts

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
import ir.nordetor.application.view.profile.mygifts.adapter.MyGiftsAdapter

/**
 * The gifts the user has earned.
 */
class MyGiftsFragment : BaseFragment(R.layout.fragment_club_list) {

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        val adapter = PrimeAdapter.with(rootView.findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(LinearLayoutManager(activity))
            .set()
            .build(MyGiftsAdapter::class.java)
        ViewModelProvider(this, MyGiftsViewModel.Factory(activityContext))[MyGiftsViewModel::class.java].giftList.observe(this) {
            when (it.status) {
                // SUCCESS and EMPTY both replace the list, and null data clears it; ERROR keeps
                // the list and shows the message if there is one; other statuses do nothing.
                Status.SUCCESS, Status.EMPTY -> adapter.replaceDataList(it.data ?: listOf())
                Status.ERROR -> it.message?.let { message -> showLongToast(message) }
                else -> {}
            }
        }
    }
}
