/*
 * Shows a person's avatar and full name in a question and, on confirm, asks the server to register
 * that person under the BISIMCHI_USER role. newInstance stores the four values as string
 * arguments, and onInitViews reads them back to fill the views and wire the buttons. send runs the
 * request on the IO dispatcher, then reports the result on the main thread.
 */
package ir.nordetor.application.view.people.dialog.requestmembership

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks whether to request app membership for a person, and sends the request.
 */
class RequestContactMembershipDialogFragment :
    BaseDialogFragment(R.layout.fragment_dialog_request_contact_membership) {

    companion object {
        /**
         * The keys written here are the ones onInitViews reads back, so renaming a key on one side
         * alone leaves that value null.
         */
        fun newInstance(name: String, family: String, avatarLink: String, personCode: String) =
            RequestContactMembershipDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("name", name)
                    putString("family", family)
                    putString("avatarLink", avatarLink)
                    putString("personCode", personCode)
                }
            }
    }

    override fun onInitViews(rootView: View) {
        // Width is 80% of x in portrait and of y otherwise, truncated to whole pixels; for
        // example, 1080 gives 864.
        val size = activityContext.getScreenSize()
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width =
            ((if (activityContext.isDisplayPortrait()) size.x else size.y) * 0.8).toInt()
        val args = requireArguments()
        val fullName = "${args.getString("name")} ${args.getString("family")}"
        rootView.findViewById<AppCompatImageView>(R.id.avatarImageView)
            .loadImage(args.getString("avatarLink"), true, R.drawable.default_placeholder_circle)
        // The full name is joined with one space and passed as the format argument of the question
        // string.
        rootView.findViewById<AppCompatTextView>(R.id.messageTextView).text =
            getString(R.string.request_membership_question, fullName)
        rootView.findViewById<MaterialButton>(R.id.confirmButton).setOnClickListener {
            send(args.getString("personCode") ?: "")
        }
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
    }

    private fun send(personCode: String) {
        val pref = PreferenceManager.getInstance(activityContext)
        launch(Dispatchers.IO + exceptionHandler) {
            // Sends the stored access token and user code from preferences, the target person code
            // and the role's numeric value.
            val result = WebServiceManager.requestRegisterRoles(pref.accessToken, pref.userCode, personCode, Role.BISIMCHI_USER.value)
            // The toasts and dismiss touch the UI, so the result is handled back on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                when (result.status) {
                    Status.SUCCESS -> {
                        showToast(result.data?.message)
                        dismiss()
                    }
                    // On error the dialog stays open and shows the message, so confirm can be
                    // tapped again; any other status does nothing.
                    Status.ERROR -> showToast(result.message)
                    else -> {
                    }
                }
            }
        }
    }
}
