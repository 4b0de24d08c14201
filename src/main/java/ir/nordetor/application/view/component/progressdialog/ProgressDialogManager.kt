/*
 * Builds one non-cancelable progress dialog per instance, with instances created through Singleton
 * from an Activity. The constructor inflates the layout and wires its close button to dismiss;
 * show makes that button visible three seconds later, and dismiss closes the dialog and then calls
 * destroyInstance.
 */
package ir.nordetor.application.view.component.progressdialog

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import ir.nordetor.application.R
import ir.nordetor.application.logic.Singleton

class ProgressDialogManager private constructor(activity: Activity) {
    private var dialogView: View? = null
    private var alertDialog: AlertDialog? = null

    init {
        val builder = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null)

        dialogView?.findViewById<View>(ir.nordetor.bisimchi.R.id.closeImageButton)?.setOnClickListener {
            dismiss()
        }

        builder.setView(dialogView)
        // Back presses and outside touches do not close the dialog, so dismiss, reached through
        // the close button, is the way out.
        builder.setCancelable(false)

        alertDialog = builder.create()

        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    companion object : Singleton<ProgressDialogManager, Activity>(::ProgressDialogManager)

    private val isShowing: Boolean
        get() = alertDialog != null && alertDialog?.isShowing ?: false

    fun show() {
        if (!isShowing) {
            try {
                alertDialog?.show()
            } catch (e: Exception) {
                Log.i("ProgressDialogManager", "show: $e")
            }
            // The 3000 ms delay runs on the current thread's Looper; if the dialog has closed
            // before then, the button is left unchanged.
            Handler().postDelayed({
                if (isShowing && dialogView != null) {
                    dialogView?.findViewById<View>(ir.nordetor.bisimchi.R.id.closeImageButton)?.visibility = View.VISIBLE
                }
            }, 3000)
        }
    }


    fun dismiss() {
        if (isShowing) alertDialog?.dismiss()
        destroyInstance()
    }
}
