/*
 * Sizes the dialog to 80% of the screen dimension chosen by orientation. On confirm it calls
 * logoutApp on the IO dispatcher and handles the result on the main thread. Only an error keeps
 * the dialog open.
 */
package ir.nordetor.application.view.settings.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.UniqueId
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.settings.restartApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks before signing out. On yes the server ends this device's session, the stored session is
 * cleared and the app starts again, which leads to sign-in.
 */
class LogoutDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_logout) {
    override fun onInitViews(rootView: View) {
        val displaySize = activityContext.getScreenSize()
        val width = if (activityContext.isDisplayPortrait()) displaySize.x else displaySize.y
        // For example, a portrait x of 1080 gives a content width of 864 pixels.
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = (width * 0.8).toInt()

        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
        rootView.findViewById<MaterialButton>(R.id.okButton).setOnClickListener { button ->
            button.isEnabled = false
            // The application context outlives this dialog, which is dismissed before restartApp
            // uses the context.
            val context = activityContext.applicationContext
            val pref = PreferenceManager.getInstance(context)
            launch(Dispatchers.IO + exceptionHandler) {
                // The session is identified by the stored user code and UniqueId's id for this
                // device; no access token is passed.
                val resource = WebServiceManager.logoutApp(pref.userCode, UniqueId.id(context))
                withContext(Dispatchers.Main) {
                    // Only ERROR keeps the session, so any other status, not just SUCCESS, signs
                    // the user out locally.
                    if (resource.status == Status.ERROR) {
                        button.isEnabled = true
                        showToast(resource.message)
                    } else {
                        // Cleared before the restart so the new launch finds no stored session.
                        pref.clear()
                        dismiss()
                        restartApp(context)
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance() = LogoutDialogFragment().apply {
            arguments = Bundle()
        }
    }
}
