/*
 * Hides the update dialog's progress panel when run; nothing else in the layout changes.
 */
package ir.nordetor.application.view.settings.dialog

import android.view.View
import android.widget.RelativeLayout
import ir.nordetor.application.R

internal class HideProgressRunnable(private val root: View) : Runnable {
    override fun run() {
        root.findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.GONE
    }
}
