/*
 * Fetches through userProfile instead of personProfile, so the same checklist and text format
 * share the user's own profile, found by userCode.
 */
package ir.nordetor.application.view.people.dialog.sharecontact

import android.os.Bundle
import ir.nordetor.application.logic.webservice.WebServiceManager

/**
 * ShareContactDialogFragment for the signed-in user's own profile.
 */
class ShareUserContactDialogFragment : ShareContactDialogFragment() {

    override suspend fun loadProfile(token: String?, code: String) = WebServiceManager.userProfile(token, code)

    companion object {
        fun newInstance(userCode: String) = ShareUserContactDialogFragment().apply {
            arguments = Bundle().apply { putString("code", userCode) }
        }
    }
}
