/*
 * Starts an offline-data download from the settings dialog. It marks the dialog as working, clears
 * the cancel flag and switches the buttons to their in-progress look. It then asks the web service
 * for a download URL on the IO dispatcher. On success it creates a target file and passes the URL
 * and file to fragment.download. On error it switches to Main, shows the message and restores the
 * buttons to the idle look used by CancelOfflineDataClickListener. LOADING and EMPTY results
 * change nothing.
 */
package ir.nordetor.application.view.main.offlinedata

import android.annotation.SuppressLint
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.FileUtils
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadOfflineDataClickListener(
    val withView: View,
    val fragment: DownloadOfflineDataSettingsDialogFragment,
    val rootView: View
) : View.OnClickListener {

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        // setWorking is called through the class rather than the fragment instance, so the working
        // flag is not tied to this particular dialog.
        DownloadOfflineDataSettingsDialogFragment.setWorking(true)
        fragment.isCancelled = false

        // Disabling the button keeps a second request from starting while one is in flight; the
        // ERROR branch below and the cancel listener turn it back on.
        withView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = false
        withView.findViewById<MaterialButton>(R.id.cancelButton).isSelected = true
        withView.findViewById<MaterialButton>(R.id.cancelButton).text =
            fragment.getString(R.string.action_do_in_background)
        // The colour is set only when the label read back equals action_do_in_background, which
        // holds right after the assignment above.
        if (withView.findViewById<MaterialButton>(R.id.cancelButton).text == fragment.getString(
                R.string.action_do_in_background
            )
        ) {

            withView.findViewById<MaterialButton>(R.id.cancelButton).setBackgroundColor(
                ContextCompat.getColor(
                    withView.context, R.color.colorPrimary
                )
            )

        }

        // The outer coroutine is tied to the fragment, but it only starts a GlobalScope job, so
        // the request is not cancelled when the fragment's scope ends.
        fragment.launch(Dispatchers.Main + exceptionHandler) {

            GlobalScope.launch (Dispatchers.IO + exceptionHandler){
                // The token comes from stored preferences, read on the IO thread;
                // fragment.activityContext is used after the click, not captured before it.
                val token = PreferenceManager.getInstance(fragment.activityContext).accessToken

                val offlineDataResource = WebServiceManager.offlineData(token)
                when (offlineDataResource.status) {
                    Status.LOADING -> {

                    }

                    Status.SUCCESS -> {
                        // If data, result or downloadUrl is null, nothing runs and the buttons
                        // stay in their in-progress look.
                        offlineDataResource.data?.result?.downloadUrl?.let { url ->

                            val file = FileUtils.createDownloadFile(fragment.activityContext)
                            // fragment.download is called from the IO dispatcher, not from Main.
                            fragment.download(url, file)

                        }
                    }

                    Status.ERROR -> {

                        // The view changes must run on the main thread, hence withContext; the
                        // lookups here go through rootView rather than withView.
                        withContext(Dispatchers.Main) {
                            fragment.showToast(offlineDataResource.message)

                            rootView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = true
                            rootView.findViewById<MaterialButton>(R.id.cancelButton).isSelected = false
                            rootView.findViewById<MaterialButton>(R.id.cancelButton).text =
                                fragment.getString(R.string.action_cancel)
                            if (rootView.findViewById<MaterialButton>(R.id.cancelButton).text == fragment.getString(
                                    R.string.action_cancel
                                )
                            ) {

                                rootView.findViewById<MaterialButton>(R.id.cancelButton)
                                    .setBackgroundColor(
                                        ContextCompat.getColor(
                                            rootView.context, R.color.red_600
                                        )
                                    )

                            }
                        }

                    }

                    // EMPTY, like LOADING, leaves the download button disabled and the cancel
                    // button selected.
                    Status.EMPTY -> {

                    }
                }
            }

        }

    }
}
