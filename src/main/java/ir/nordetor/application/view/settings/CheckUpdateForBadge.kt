package ir.nordetor.application.view.settings

import android.content.Context
import android.view.View
import android.widget.ImageView

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.response.apps.CheckUpdateResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.changehistory.HistoryDialogFragment
import ir.nordetor.application.view.settings.dialog.UpdateVersionDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the web service whether there is an update to version 4.2. Then, on the main thread, it
 * shows or hides the settings badge and opens a history dialog or an update dialog, each at most
 * once per stored flag.
 */
suspend fun SettingsFragment.checkUpdateForBadge(){
    val result = WebServiceManager.checkUpdate("4.2")
    // The network call runs on the caller's dispatcher, and only the view and dialog work switches
    // to Main.
    withContext(Dispatchers.Main) {
        when (result.status) {
            Status.SUCCESS -> {
                val response = result.data as CheckUpdateResponseModel?
                val newVersion = response?.result?.newVersion // Check if there's a newer version available

                settings = activity?.getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE)
                settings2 = activity?.getSharedPreferences("MY_PREFERENCES2", Context.MODE_PRIVATE)

                val isFirstVisit = settings?.getBoolean("activity.firstVisit", true)
                val isFirstVisit2 = settings?.getBoolean("activity.firstVisit2", true)

                // Exactly 4.2 means the app is current. Any other value, including null when the
                // response has no result, shows the badge.
                if (newVersion == "4.2") {
                    requireView().findViewById<ImageView>(R.id.badge).visibility = View.INVISIBLE

                    // Both flags default to true, so the first success shows the dialog and stores
                    // false, and later calls skip it.
                    if (isFirstVisit2!!) {
                        // First time visiting the activity, show the dialog
                        val editor = settings?.edit()
                        editor!!.putBoolean("activity.firstVisit2", false)
                        editor.apply()
                        HistoryDialogFragment.newInstance().show(childFragmentManager)
                    }
                }
                else {
                    requireView().findViewById<ImageView>(R.id.badge).visibility = View.VISIBLE

                    if (isFirstVisit!!)
                    {
                        val editor = settings?.edit()
                        editor!!.putBoolean("activity.firstVisit", false)
                        editor.apply()
                        // Unlike the history dialog, this one is shown on fragmentManager rather
                        // than childFragmentManager.
                        UpdateVersionDialogFragment.newInstance(true).show(fragmentManager)
                    }


                }
            }
            // Errors show the returned message as a toast, and any other status does nothing.
            Status.ERROR -> {
                showToast(result.message)
            }
            else -> {

            }
        }
    }
}
