/*
 * Handles the confirm click on the introduce-person form. It runs the fragment's validation,
 * requires at least one skill and one role per selected collection, then registers the person on
 * the IO dispatcher while a progress dialog shows. On success with a person code it either hands
 * off to the avatar upload or clears the form and goes to the main page itself. Results are
 * applied on the main thread, and the dialog is dismissed after the response is handled and also
 * when the registration call throws.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import android.view.View
import android.widget.LinearLayout
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.RegisterPersonResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class IntroducePersonConfirmClickListener(private val fragment: IntroducePeopleFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.passCondition()) {
            val data=fragment.collectInfo()
            val skillCount=data.arzyabi?.size
            // A null skill list and an empty one both count as no skill picked.
            if (skillCount==null || skillCount==0)
                fragment.showToast(R.string.pick_at_least_one_skill)
            else {
                // A null relation list counts as zero roles, so with two collections shown and no
                // roles the counts differ and the toast appears.
                val roleCount=data.relation?.size?:0
                // Each child of the collection container is one selected collection, so each needs
                // exactly one matching role entry.
                val selectedCollectionsCount=fragment.view!!.findViewById<LinearLayout>(R.id.collectionContainerLinearLayout).childCount
                if (roleCount!=selectedCollectionsCount)
                    fragment.showToast(R.string.pick_role_for_selected_collections)
                else {
                    ProgressDialogManager.getInstance(fragment.activity!!).show()
                    fragment.launch(Dispatchers.IO+exceptionHandler) {
                        val token=PreferenceManager.getInstance(fragment.activityContext).accessToken
                        // Closes the dialog on the main thread before rethrowing, so a failed
                        // request does not leave it on screen; the rethrown exception then reaches
                        // exceptionHandler.
                        val response=try { WebServiceManager.registerPerson(token,data) } catch (e: Exception) {
                            withContext(Dispatchers.Main) { ProgressDialogManager.getInstance(fragment.activity!!).dismiss() }
                            throw e
                        }
                        withContext(Dispatchers.Main) {
                            when(response.status) {
                                Status.SUCCESS -> {
                                    val registerPersonResponse=response.data as RegisterPersonResponseModel?
                                    val personCode=registerPersonResponse?.result?.personCode
                                    val avatarByteArray=fragment.avatarByteArray
                                    // With an avatar, the upload clears the form and navigates once it succeeds
                                    if (personCode!=null && avatarByteArray!=null)
                                        fragment.uploadAvatar(personCode,avatarByteArray)
                                    else if (personCode!=null) {
                                        fragment.clearFields()
                                        fragment.gotoMainPage()
                                    }
                                    // The server message is shown even when no person code came
                                    // back and nothing else happens.
                                    fragment.showLongToast(registerPersonResponse?.message)
                                }
                                Status.ERROR -> withContext(Dispatchers.Main) { fragment.showToast(response.message) }
                                else -> {}
                            }
                            // Reached for every status, including success with an avatar, so the
                            // upload does not rely on this dialog staying open.
                            ProgressDialogManager.getInstance(fragment.activity!!).dismiss()
                        }
                    }
                }
            }
        }
    }
}
