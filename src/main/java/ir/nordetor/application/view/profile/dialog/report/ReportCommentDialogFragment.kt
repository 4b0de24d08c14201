/*
 * Shows one checkable row per ReportItemEnum value and keeps at most one checked. On send it posts
 * the checked reason's id against the comment record passed to newInstance. The fragment registers
 * itself as the adapter's IReportViewHolderCallback, so onCheckChanged can uncheck the other rows,
 * and the send button reads the checked holder from dataList. The record is restored from the
 * arguments in onCreate.
 */
package ir.nordetor.application.view.profile.dialog.report

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primeadapter.PrimeAdapter

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.logic.webservice.argument.persons.RequestPpsReportArgs
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.dialog.report.dataholder.ReportDataHolder
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.profile.dialog.report.adapter.ReportAdapter
import ir.nordetor.application.view.profile.dialog.report.callback.IReportViewHolderCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import androidx.lifecycle.lifecycleScope

/**
 * Lets the user pick one of the ReportItemEnum reasons for a comment and sends it with
 * requestPpsReport.
 */
class ReportCommentDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_report_comment),
    IReportViewHolderCallback {

    /**
     * This is lateinit, so sendReport throws if it runs before onCreate has set it.
     */
    private lateinit var record: RelatedPpsResponseModel.Record
    private lateinit var adapter: ReportAdapter
    /**
     * The same list is handed to the adapter. onCheckChanged finds the changed holder by identity
     * and refreshes rows by index, so this list's objects and order must match the adapter's.
     */
    private val dataList = ReportItemEnum.values().map { ReportDataHolder(it) }

    override fun onInitViews(rootView: View) {
        adapter = PrimeAdapter.with(rootView.findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(LinearLayoutManager(context))
            .set()
            .build(ReportAdapter::class.java)
        // Set before replaceDataList, so the callback is already attached when the list is handed
        // over.
        adapter.iReportViewHolderCallback = this
        adapter.replaceDataList(dataList)

        rootView.findViewById<Button>(R.id.cancelButton).setOnClickListener { dismiss() }
        rootView.findViewById<Button>(R.id.sendButton).setOnClickListener {
            // Since onCheckChanged keeps one row checked, firstOrNull finds the user's choice; if
            // none is checked, only a toast is shown.
            val selected = dataList.firstOrNull { it.isChecked }
            if (selected == null) showToast("یک مورد را انتخاب کنید")
            else sendReport(selected.reportItem.id)
        }
    }

    /**
     * Only one reason stays checked: picking one clears the others.
     */
    override fun onCheckChanged(dataHolder: ReportDataHolder) {
        // For example, with reason 2 checked, checking reason 4 unchecks holder 2 and redraws only
        // row 2; the newly checked holder is skipped by identity.
        dataList.forEachIndexed { index, it ->
            if (it !== dataHolder && it.isChecked) {
                it.isChecked = false
                adapter.notifyItemChanged(index)
            }
        }
    }

    private fun sendReport(reportId: Int) {
        lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
            // Sends the record's personCode and id, which identify the reported comment, with the
            // chosen reason id.
            val response = WebServiceManager.requestPpsReport(
                PreferenceManager.getInstance(requireContext()).accessToken,
                record.personCode, record.id, RequestPpsReportArgs(reportId)
            )
            withContext(Dispatchers.Main) {
                when (response.status) {
                    Status.SUCCESS -> {
                        showToast(response.data?.message)
                        dismiss()
                    }
                    Status.ERROR -> showToast(response.message)
                    else -> {}
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or one of another type, makes this cast throw.
        record = arguments?.getSerializable("record") as RelatedPpsResponseModel.Record
    }

    companion object {
        fun newInstance(record: RelatedPpsResponseModel.Record) = ReportCommentDialogFragment().apply {
            arguments = Bundle().apply { putSerializable("record", record) }
        }
    }
}
