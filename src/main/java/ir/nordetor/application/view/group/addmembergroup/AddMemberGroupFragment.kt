/*
 * A list of people whose selection lives in AddMemberGroupViewModel. The hosting activity's
 * "members" extra seeds it, row check boxes change it, and the add button hands it to the
 * callback. The activity passes search and filter through onSearchPatternChanged and
 * onFilterChanged. These work only after onInitViews has set the lateinit viewModel. The page size
 * is not known here; loading more starts while the last visible row is within 12 of the end.
 */
package ir.nordetor.application.view.group.addmembergroup

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.group.dataholder.AddMemberGroupDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.group.addmembergroup.adapter.AddMemberGroupAdapter
import ir.nordetor.application.view.group.addmembergroup.callback.IAddMemberGroupFragmentCallback
import ir.nordetor.application.view.group.addmembergroup.callback.IAddMemberGroupViewHolderCallback

/**
 * People to choose from (search and filter come from the activity); the group's members start
 * chosen. The add button hands the chosen person codes to the callback.
 */
class AddMemberGroupFragment : BaseFragment(R.layout.fragment_add_member_group), IAddMemberGroupViewHolderCallback {

    /**
     * Null until registerCallback is called; a tap on the add button is then lost.
     */
    private var callback: IAddMemberGroupFragmentCallback? = null
    private lateinit var viewModel: AddMemberGroupViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(activity)
        val adapter = PrimeAdapter.with(recyclerView)
            .setLayoutManager(layoutManager)
            .set()
            .build(AddMemberGroupAdapter::class.java)
        adapter.iAddMemberGroupViewHolderCallback = this

        viewModel = ViewModelProvider(this, AddMemberGroupViewModel.Factory(activityContext)).get(AddMemberGroupViewModel::class.java)
        // A missing extra, or one that is not a List, leaves nothing preselected. Duplicates
        // collapse in toSet.
        @Suppress("UNCHECKED_CAST")
        (activity?.intent?.getSerializableExtra("members") as? List<String>)?.let { viewModel.setPreSelectedSkills(it.toSet()) }

        val emptyTextView = rootView.findViewById<AppCompatTextView>(R.id.listEmptyTextView)
        viewModel.getPeople().observe(viewLifecycleOwner, Observer {
            rootView.findViewById<View>(R.id.progressBar).visibility = if (it.status == Status.LOADING) View.VISIBLE else View.GONE
            // While loading, the list and the empty text stay as they were.
            if (it.status == Status.LOADING) return@Observer
            // An error with no data clears the list instead of keeping the old rows.
            val data = it.data ?: listOf()
            adapter.replaceDataList(data)
            emptyTextView.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
            // The text shows only when the list is empty: the server's message on error, otherwise
            // the no-people string.
            emptyTextView.text = if (it.status == Status.ERROR) it.message else getString(R.string.group_no_people)
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With 40 rows and row 28 as the last visible one, 28 >= 40 - 12, so loading
                // starts. Every further downward scroll step within those last rows calls loadMore
                // again.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 12) viewModel.loadMore()
            }
        })

        rootView.findViewById<View>(R.id.addMembersButton).setOnClickListener {
            // Hands over the view model's selection, which includes the preselected members unless
            // they were unticked.
            callback?.onAddMembersClicked(viewModel.getSelectedPeople())
        }
    }

    override fun onCheckChanged(dataHolder: AddMemberGroupDataHolder, isChecked: Boolean) {
        // Keeps the row's own flag in step with the box, apart from the view model's selection.
        dataHolder.isChecked = isChecked
        if (isChecked) viewModel.selectItem(dataHolder) else viewModel.deselectItem(dataHolder)
    }

    fun registerCallback(callback: IAddMemberGroupFragmentCallback) {
        this.callback = callback
    }

    fun onSearchPatternChanged(pattern: String) {
        viewModel.search(pattern)
    }

    fun onFilterChanged(filter: Map<FilterItem, ItemListDataHolder>) {
        viewModel.filter(filter)
    }
}
