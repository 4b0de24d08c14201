package ir.nordetor.application.view.people.dialog.requestmembership

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment
import kotlinx.coroutines.launch

/**
 * Asks the server to give a person access to the app (a user role for that person).
 */
class RequestContactMembershipDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_request_membership) {

    companion object {
        fun newInstance(name: String, family: String, avatarLink: String, personCode: String): RequestContactMembershipDialogFragment {
            return RequestContactMembershipDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("name", name)
                    putString("family", family)
                    putString("avatarLink", avatarLink)
                    putString("personCode", personCode)
                }
            }
        }
    }

    override fun onInitViews(rootView: View) {
        val args = requireArguments()
        rootView.findViewById<AppCompatTextView>(R.id.nameTextView).text = "${args.getString("name")} ${args.getString("family")}"
        rootView.findViewById<AppCompatImageView>(R.id.avatarImageView).loadImage(args.getString("avatarLink"), true, R.drawable.default_placeholder_circle)
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener { dismiss() }
        rootView.findViewById<MaterialButton>(R.id.sendButton).setOnClickListener {
            val pref = PreferenceManager.getInstance(activityContext)
            lifecycleScope.launch {
                val response = WebServiceManager.requestRegisterRoles(
                    pref.accessToken, pref.userCode, args.getString("personCode")!!, Role.BISIMCHI_USER.value
                )
                if (response.status == Status.SUCCESS) {
                    showToast(response.data?.message)
                    dismiss()
                } else showToast(response.message)
            }
        }
    }
}
