/*
 * Resets the offline-data dialog after the user cancels. It sets the fragment's isCancelled flag,
 * re-enables the download button and restores the cancel button's look. It then picks the download
 * button's label from the stored state and hides the progress panel after a delay.
 * DownloadOfflineDataClickListener clears the same isCancelled flag before it starts a request, so
 * the two listeners toggle it between them. All view lookups go through withView; rootView is held
 * but not read here.
 */
package ir.nordetor.application.view.main.offlinedata

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.launch
import kotlinx.coroutines.Dispatchers

class CancelOfflineDataClickListener(
    val withView: View,
    val fragment: DownloadOfflineDataSettingsDialogFragment,
    val rootView: View
): View.OnClickListener {

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {

        // This is the counterpart of the false value set in
        // DownloadOfflineDataClickListener.onClick.
        fragment.isCancelled = true

        withView.findViewById<MaterialButton>(R.id.downloadButton).isEnabled = true
        withView.findViewById<MaterialButton>(R.id.cancelButton).isSelected = false
        withView.findViewById<MaterialButton>(R.id.cancelButton).text = "لغو"
        // The red background is applied only when the literal text just assigned equals the
        // action_cancel string resource, so this depends on that resource's value in the active
        // locale.
        if (withView.findViewById<MaterialButton>(R.id.cancelButton).text == fragment.getString(
                R.string.action_cancel)) {

            withView.findViewById<MaterialButton>(R.id.cancelButton).setBackgroundColor(
                ContextCompat.getColor(
                withView.context, R.color.red_600))

        }

        // The label is chosen inside a coroutine that carries exceptionHandler, so a failure in
        // getState goes to that handler.
        fragment.launch (Dispatchers.Main + exceptionHandler) {
            when (fragment.getState()) {
                // NOT_EXISTS and DOWNLOADING both get the download label; every other state falls
                // to the else branch and gets the continue label.
                OfflineDataStateEnum.NOT_EXISTS -> {
                    withView.findViewById<MaterialButton>(R.id.downloadButton).text =
                        fragment.getString(R.string.action_download)
                }

                OfflineDataStateEnum.DOWNLOADING -> {
                    withView.findViewById<MaterialButton>(R.id.downloadButton).text =
                        fragment.getString(R.string.action_download)
                }

                else -> {
                    withView.findViewById<MaterialButton>(R.id.downloadButton).text =
                        fragment.getString(R.string.action_continue)
                }
            }

        }

        // Hide the progress without animating, then restore the layout transition
        withView.postDelayed({
            // A new LayoutTransition replaces the previous one, so any custom settings on the old
            // transition are not carried over.
            withView.findViewById<LinearLayout>(R.id.contentLayout).layoutTransition = null
            withView.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.GONE
            withView.findViewById<LinearLayout>(R.id.contentLayout).layoutTransition =
                LayoutTransition()
        }, 500)

    }
}
