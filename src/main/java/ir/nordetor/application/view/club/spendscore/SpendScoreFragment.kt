/*
 * Lists the club's gifts in a three-column grid. Before the adapter is built, the cell size is set
 * from the screen width. The view model's item list then replaces the adapter's data on success or
 * when empty. A tap on a gift row opens the buy screen with that row's data. Errors show a long
 * toast.
 */
package ir.nordetor.application.view.club.spendscore

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import ir.nordetor.application.R
import ir.nordetor.application.model.db.club.dataholder.SpendScoreDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.club.giftbuy.GiftBuyActivity
import ir.nordetor.application.view.club.spendscore.adapter.SpendScoreAdapter

/**
 * The gifts the club's score can be spent on; a gift's tap opens its buy screen.
 */
class SpendScoreFragment : BaseFragment(R.layout.fragment_club_list), OnRecyclerViewItemClickListener {

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Integer division; for example, 1080 px / 3 gives 360 px cells, dropping any remainder.
        itemDimension = resources.displayMetrics.widthPixels / COLUMNS
        val adapter = PrimeAdapter.with(rootView.findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(GridLayoutManager(activity, COLUMNS))
            .setItemClickListener(this)
            .set()
            .build(SpendScoreAdapter::class.java)
        // The view model is scoped to this fragment and observed with the fragment as the
        // lifecycle owner.
        ViewModelProvider(this, SpendScoreViewModel.Factory(activityContext))[SpendScoreViewModel::class.java].items.observe(this) {
            when (it.status) {
                // A null data list on SUCCESS or EMPTY clears the grid.
                Status.SUCCESS, Status.EMPTY -> adapter.replaceDataList(it.data ?: listOf())
                Status.ERROR -> it.message?.let { message -> showLongToast(message) }
                else -> {}
            }
        }
    }

    /**
     * Rows that are not SpendScoreDataHolder are ignored.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        (primeDataHolder as? SpendScoreDataHolder)?.let { GiftBuyActivity.start(activityContext, it.data) }
    }

    /**
     * Long clicks do nothing; the listener interface requires the override.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }

    companion object {
        /**
         * Used both as the grid's span count and as the divisor for the cell size, so the two
         * always match.
         */
        private const val COLUMNS = 3

        /** The side of each square gift cell, set from the screen width before the list is built. */
        var itemDimension = 0
    }
}
