/*
 * Lists instruction rows from InstructionsViewModel and sends header taps back to it as section
 * indexes. Each value the instructions LiveData emits replaces the adapter's list through
 * InstructionsAdapter.diffUtilCallback. The fragment never edits the list itself; it only shows
 * what the LiveData emits.
 */
package ir.nordetor.application.view.profile.instructions

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderGiftInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderScoreInstructionDataHolder
import ir.nordetor.application.model.remote.profile.instructions.dataholder.HeaderScoreMedalInstructionDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.profile.instructions.adapter.InstructionsAdapter

/**
 * The club's help: scores, gifts and medals in three sections; a header tap folds its section.
 */
class InstructionsFragment : BaseFragment(R.layout.fragment_club_list), OnRecyclerViewItemClickListener {

    private lateinit var viewModel: InstructionsViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        val adapter = PrimeAdapter.with(rootView.findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(LinearLayoutManager(activity))
            .setItemClickListener(this)
            .setDiffUtilCallback(InstructionsAdapter.diffUtilCallback)
            .set()
            .build(InstructionsAdapter::class.java)
        // The factory gets the activity context; because ViewModelProvider is keyed to this
        // fragment, the same view model is kept across configuration changes.
        viewModel = ViewModelProvider(this, InstructionsViewModel.Factory(activityContext))[InstructionsViewModel::class.java]
        viewModel.instructions.observe(this) {
            when (it.status) {
                // SUCCESS and EMPTY both replace the list, and null data clears it; ERROR keeps
                // the last list and shows the message if there is one; other statuses do nothing.
                Status.SUCCESS, Status.EMPTY -> adapter.replaceDataList(it.data ?: listOf())
                Status.ERROR -> it.message?.let { message -> showLongToast(message) }
                else -> {}
            }
        }
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        // Score, gift and medal headers map to 0, 1 and 2, which must match the section order
        // toggle uses; taps on other rows do nothing.
        when (primeDataHolder) {
            is HeaderScoreInstructionDataHolder -> viewModel.toggle(0)
            is HeaderGiftInstructionDataHolder -> viewModel.toggle(1)
            is HeaderScoreMedalInstructionDataHolder -> viewModel.toggle(2)
        }
    }

    /**
     * Required by the listener interface; long clicks do nothing.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }
}
