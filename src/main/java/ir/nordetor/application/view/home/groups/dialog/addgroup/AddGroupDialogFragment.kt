/*
 * Reads a trimmed group name when confirm is tapped; an empty one gets a toast, and any other
 * starts createGroup. createGroup calls the web service on the IO dispatcher with the stored
 * access token and user code. It then handles the answer on the main thread. Success shows the
 * server's message, tells the callback, posts a sticky AddGroupEvent(true) and closes the dialog.
 * An error only shows a toast and leaves the dialog open for another try.
 */
package ir.nordetor.application.view.home.groups.dialog.addgroup

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Asks for a group name and creates the group on the server.
 */
class AddGroupDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_add_group) {

    private var callback: IAddGroupDialogFragmentCallback? = null

    companion object {
        fun newInstance() = AddGroupDialogFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onInitViews(rootView: View) {
        // initWindow reads the base class's rootView, not this parameter.
        initWindow()
        rootView.findViewById<MaterialButton>(R.id.confirmButton).setOnClickListener {
            val groupName = rootView.findViewById<AppCompatEditText>(R.id.groupNameEditText).text.toString().trim()
            if (groupName.isEmpty()) showToast(R.string.add_group_empty_name)
            else createGroup(groupName)
        }
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
    }

    private fun createGroup(groupName: String) {
        val pref = PreferenceManager.getInstance(activityContext)
        // Exceptions thrown by the call go to exceptionHandler instead of reaching the main-thread
        // block.
        launch(Dispatchers.IO + exceptionHandler) {
            val result = WebServiceManager.createGroup(pref.accessToken, pref.userCode, groupName)
            withContext(Dispatchers.Main) {
                when (result.status) {
                    Status.SUCCESS -> {
                        showToast(result.data?.message)
                        callback?.onGroupAdded()
                        // Being sticky, the event stays with EventBus, so subscribers that
                        // register later still get it.
                        EventBus.getDefault().postSticky(AddGroupEvent(true))
                        // dismiss comes last, after the callback and the event have been sent.
                        dismiss()
                    }
                    Status.ERROR -> showToast(result.message)
                    else -> {
                    }
                }
            }
        }
    }

    private fun initWindow() {
        val size = activityContext.getScreenSize()
        // Example: portrait with x = 720 gives 576.0, cut to 576 px by toInt.
        val width = (if (activityContext.isDisplayPortrait()) size.x else size.y) * 0.8
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = width.toInt()
    }

    fun registerCallback(callback: IAddGroupDialogFragmentCallback): AddGroupDialogFragment {
        this.callback = callback
        return this
    }
}
