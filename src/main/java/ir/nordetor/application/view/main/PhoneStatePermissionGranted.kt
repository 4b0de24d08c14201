/*
 * Checks the login once phone-state permission is granted. It initialises the user agent, sends
 * the stored user code and a device id to checkLogin, and then handles the result on the main
 * thread. A 403 error shows the update-version dialog, and any other error shows the server error
 * dialog.
 */
package ir.nordetor.application.view.main

import ir.nordetor.application.logic.webservice.UserAgentFactory
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.apps.CheckLoginResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.UniqueId
import ir.nordetor.application.view.settings.dialog.UpdateVersionDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.handlePhoneStatePermissionGranted() {

    UserAgentFactory.init(applicationContext)

    val resource = WebServiceManager.checkLogin(PreferenceManager.getInstance(applicationContext).userCode, UniqueId.id(this), "ir.nordetor.bisimchi", "4.2")

    // The dialogs and activity callbacks below touch views, so they run on Dispatchers.Main rather
    // than on the caller's context.
    withContext(Dispatchers.Main) {
        when (resource.status) {

            Status.SUCCESS -> {

                val data = resource.data as CheckLoginResponseModel?

                when {
                    // Only a statusCode of "ok" lets the user continue. Any other code, or null
                    // data, leaves the screen as it is.
                    data?.statusCode == "ok" -> {
                        onUsagePermitted()
                    }


                }

            }

            Status.ERROR -> {
                when {
                    resource.code == 403 -> {
                        val updateVersionDialogFragment = UpdateVersionDialogFragment.newInstance()
                        updateVersionDialogFragment.show(supportFragmentManager)
                    }
                    else -> {
                        ServerErrorDialogFragment().newInstance().show(supportFragmentManager)
                    }
                }

            }

            else -> {
            }
        }
    }
}
