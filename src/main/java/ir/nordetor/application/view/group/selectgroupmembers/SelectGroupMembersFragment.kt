/*
 * Builds a paged, checkable list of a group's members. The view model loads them by the group id
 * in the arguments, and the adapter shows each emission. Row check changes come back through
 * onCheckChanged into the view model. selectedPeople, a map held by the view model, is the one
 * record of the selection; its size goes to the callback after every list emission and every check
 * change. Scrolling near the end asks for the next page, and the select-all box acts only on user
 * presses.
 */
package ir.nordetor.application.view.group.selectgroupmembers

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.group.selectgroupmembers.adapter.SelectGroupMembersAdapter
import ir.nordetor.application.view.group.selectgroupmembers.callback.ISelectGroupMemberViewHolderCallback
import ir.nordetor.application.view.group.selectgroupmembers.callback.ISelectGroupMembersFragmentCallback
import ir.nordetor.application.view.group.selectgroupmembers.dataholder.SelectGroupMemberDataHolder

/**
 * The group's members with check boxes: the chosen ones get one message (their numbers joined by
 * ";"). Cancel leaves the selection mode through the callback.
 */
class SelectGroupMembersFragment : BaseFragment(R.layout.fragment_select_group_members), ISelectGroupMemberViewHolderCallback {

    private var callback: ISelectGroupMembersFragmentCallback? = null
    private lateinit var viewModel: SelectGroupMemberViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(activity)
        val adapter = PrimeAdapter.with(recyclerView).setLayoutManager(layoutManager).set().build(SelectGroupMembersAdapter::class.java)
        // Routes each row's check box changes to onCheckChanged.
        adapter.iSelectGroupMemberViewHolderCallback = this

        // A missing group id is passed on as an empty string.
        viewModel = ViewModelProvider(this, SelectGroupMemberViewModel.Factory(activityContext, arguments?.getString(KEY_GROUP_ID) ?: ""))
            .get(SelectGroupMemberViewModel::class.java)
        viewModel.people.observe(viewLifecycleOwner, Observer {
            if (it.status == Status.ERROR) showToast(it.message)
            // An error still replaces the list, with its data or an empty list; only loading
            // leaves the current rows.
            if (it.status != Status.LOADING) adapter.replaceDataList(it.data ?: listOf())
            callback?.onCheckCountChanged(viewModel.selectedPeople.size)
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 40 items, reaching last visible position 28 (40 - 12) while
                // scrolling down triggers it. Upward scrolls never do.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 12) viewModel.loadMore()
            }
        })

        // isPressed is true only during a touch, so setting the box from code does not select or
        // clear everyone.
        rootView.findViewById<AppCompatCheckBox>(R.id.selectAllCheckBox).setOnCheckedChangeListener { box, isChecked ->
            if (box.isPressed) if (isChecked) viewModel.selectAll() else viewModel.deselectAll()
        }
        rootView.findViewById<View>(R.id.sendMessageButton).setOnClickListener {
            // Values and keys come from the same map, so their orders match: {a→x, b→y} gives
            // "x;y" and "a;b".
            if (viewModel.selectedPeople.isEmpty()) showToast(R.string.group_select_none)
            else ContactUtils.message(
                activityContext, viewModel.selectedPeople.values.joinToString(";"), viewModel.selectedPeople.keys.joinToString(";")
            )
        }
        rootView.findViewById<View>(R.id.cancelButton).setOnClickListener { callback?.onSelectionCancelled() }
    }

    override fun onCheckChanged(dataHolder: SelectGroupMemberDataHolder, isChecked: Boolean) {
        // The holder's flag is set before the view model is told, so row state and selection
        // agree.
        dataHolder.isChecked = isChecked
        if (isChecked) viewModel.selectItem(dataHolder) else viewModel.deselectItem(dataHolder)
        callback?.onCheckCountChanged(viewModel.selectedPeople.size)
    }

    fun registerCallback(callback: ISelectGroupMembersFragmentCallback): SelectGroupMembersFragment {
        this.callback = callback
        return this
    }

    companion object {
        private const val KEY_GROUP_ID = "groupId"

        fun newInstance(groupId: String) = SelectGroupMembersFragment().apply {
            arguments = Bundle().apply { putString(KEY_GROUP_ID, groupId) }
        }
    }
}
