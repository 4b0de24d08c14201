/*
 * Shows the server's change log in a dialog. The dialog is sized to the screen, and the log is
 * loaded through a view model scoped to this fragment. A single observer drives the view: the
 * progress bar shows only while loading, a result fills the list, and an error shows a toast. The
 * OK button just dismisses.
 */
package ir.nordetor.application.view.changehistory

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

/**
 * Dialog listing the app's versions with their release notes, as the server's change log gives
 * them.
 */
class HistoryDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_change_history) {

    /**
     * Sets the content width to 80% of the screen size's x in portrait and of its y otherwise. For
     * example, an x of 1080 gives 864 px.
     */
    override fun onInitViews(rootView: View) {
        val displaySize = activityContext.getScreenSize()
        val width = if (activityContext.isDisplayPortrait()) displaySize.x else displaySize.y
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = (width * 0.8).toInt()

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activityContext)
        rootView.findViewById<MaterialButton>(R.id.okButton).setOnClickListener { dismiss() }

        // The provider keys the view model to this fragment, so the load already under way
        // outlives a configuration change instead of starting again.
        val viewModel = ViewModelProvider(this, ChangeHistoryViewModel.Factory()).get(ChangeHistoryViewModel::class.java)
        viewModel.changeLog.observe(this, Observer { resource ->
            rootView.findViewById<ProgressBar>(R.id.progressBar).visibility =
                if (resource.status == Status.LOADING) View.VISIBLE else View.GONE
            // EMPTY is handled like SUCCESS, so an empty or null list still gets a fresh, empty
            // adapter. LOADING only changes the progress bar above.
            when (resource.status) {
                Status.SUCCESS, Status.EMPTY -> recyclerView.adapter = NewChangeHistoryAdapter(resource.data ?: listOf())
                Status.ERROR -> showToast(resource.message)
                else -> Unit
            }
        })
    }

    companion object {
        /**
         * Gives the dialog an empty argument bundle.
         */
        fun newInstance() = HistoryDialogFragment().apply {
            arguments = Bundle()
        }
    }
}
