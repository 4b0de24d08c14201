/*
 * Handles a click that stops the update download from the dialog's side: it marks the fragment
 * cancelled, re-enables both buttons, and half a second later removes the progress panel. It uses
 * the same view IDs and the same isCancelled flag as StartDownloadClickListener, which reverses
 * each of these changes.
 */
package ir.nordetor.application.view.settings.dialog

import android.animation.LayoutTransition
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R

internal class CancelDownloadClickListener(
    private val root: View,
    private val fragment: UpdateVersionDialogFragment,
    private val isMandatoryVersion: Boolean
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // StartDownloadClickListener sets this back to false before each new download.
        fragment.isCancelled = true
        root.findViewById<MaterialButton>(R.id.updateButton).isEnabled = true
        root.findViewById<MaterialButton>(R.id.cancelButton).isEnabled = true
        // Hide the progress without animating, then restore the default layout transition
        root.postDelayed(
            {
                root.findViewById<LinearLayout>(R.id.contentLayout).layoutTransition = null
                root.findViewById<RelativeLayout>(R.id.progressLayout).visibility =
                    View.GONE
                root.findViewById<LinearLayout>(R.id.contentLayout).layoutTransition =
                    LayoutTransition()
            },
            500
        )
    }
}
