package ir.nordetor.application.view.club.spendscore

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.club.spendscore.adapter.SpendScoreAdapter

/**
 * The gifts the club's score can be spent on. Written here only as far as the own profile's club
 * button needs it (the club issue owns it).
 */
class SpendScoreFragment : BaseFragment(R.layout.fragment_club_list) {

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        itemDimension = resources.displayMetrics.widthPixels / COLUMNS
        val adapter = PrimeAdapter.with(rootView.findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(GridLayoutManager(activity, COLUMNS))
            .set()
            .build(SpendScoreAdapter::class.java)
        ViewModelProvider(this, SpendScoreViewModel.Factory(activityContext))[SpendScoreViewModel::class.java].items.observe(this) {
            when (it.status) {
                Status.SUCCESS, Status.EMPTY -> adapter.replaceDataList(it.data ?: listOf())
                Status.ERROR -> it.message?.let { message -> showLongToast(message) }
                else -> {}
            }
        }
    }

    companion object {
        private const val COLUMNS = 3

        /** The side of each square gift cell, set from the screen width before the list is built. */
        var itemDimension = 0
    }
}
