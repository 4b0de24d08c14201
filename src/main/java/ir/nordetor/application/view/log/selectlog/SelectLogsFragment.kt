/*
 * Holds one adapter for the fragment's life, created with this fragment as the row callback.
 * onInitViews wires it to AllLogsViewModel, whose successful logFlow emissions are added to it.
 * The host drives the rest: loadRecords empties the adapter and asks for records of every type,
 * selectedSet reads the checked ones, and delete removes them from the list and marks them in the
 * view model. These three need onInitViews to have run, since viewModel is set there.
 */
package ir.nordetor.application.view.log.selectlog

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.LogRecord
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.log.LogType
import ir.nordetor.application.view.log.alllogs.AllLogsViewModel
import ir.nordetor.application.view.log.selectlog.adapter.SelectLogsAdapter
import ir.nordetor.application.view.log.selectlog.callback.ISelectLogViewHolderCallback
import ir.nordetor.application.view.log.selectlog.callback.ISelectLogsFragmentCallback

/**
 * The log records with a check box each, for choosing the ones to hide.
 */
class SelectLogsFragment : BaseFragment(R.layout.fragment_select_logs), ISelectLogViewHolderCallback {

    private var callback: ISelectLogsFragmentCallback? = null
    private lateinit var viewModel: AllLogsViewModel
    /**
     * Created with the fragment, not its view, so rows outlive a view rebuild until loadRecords
     * clears them.
     */
    private val adapter = SelectLogsAdapter(this)

    companion object {
        fun newInstance() = SelectLogsFragment().apply { arguments = Bundle() }
    }

    fun registerCallback(callback: ISelectLogsFragmentCallback): SelectLogsFragment {
        this.callback = callback
        return this
    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, AllLogsViewModel.Factory())[AllLogsViewModel::class.java]
        rootView.findViewById<RecyclerView>(R.id.recyclerView_selectLog).also {
            it.layoutManager = LinearLayoutManager(activityContext)
            it.adapter = adapter
        }
        viewModel.logFlow.observe(viewLifecycleOwner, Observer { resource ->
            if (resource.status == Status.SUCCESS) resource.data?.let { adapter.addItem(it) }
        })
    }

    fun loadRecords() {
        // Emptying first keeps reloaded records from being added next to the old ones; toList
        // passes a copy of the items.
        adapter.removeLogs(adapter.items.toList())
        viewModel.loadDeletedSet(activityContext, LogType.ALL)
    }

    fun selectedSet(): List<LogRecord> = adapter.getSelectedIds()

    fun delete(logs: List<LogRecord>) {
        adapter.removeLogs(logs)
        viewModel.markAsDeleted(logs)
    }

    override fun onCheckChanged(dataHolder: LogRecord, isChecked: Boolean) {
        dataHolder.isChecked = isChecked
        // The count is read back from the adapter each time, so it reflects every row's flag.
        callback?.onCheckCountChanged(adapter.getSelectedIds().size)
    }
}
