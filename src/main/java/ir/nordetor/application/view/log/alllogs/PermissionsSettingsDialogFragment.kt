/*
 * Shows a dialog that offers to open this app's system settings page or to close.
 * BaseDialogFragment inflates the layout, and onInitViews sizes the content to 80% of a screen
 * dimension and wires the two buttons.
 */
package ir.nordetor.application.view.log.alllogs

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment

class PermissionsSettingsDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_permission_denid) {

    companion object {
        fun newInstance() = PermissionsSettingsDialogFragment()
    }

    override fun onInitViews(rootView: View) {
        initWindow()
        rootView.findViewById<MaterialButton>(R.id.sendButton).setOnClickListener {
            openAppSettings()

        }
        rootView.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }

    }

    private fun initWindow() {
        val screenSize = getScreenSize(activityContext)
        // Takes screenSize.x in portrait and screenSize.y otherwise, then 80% of it; e.g. 1080
        // gives 864.0, which is truncated to 864 pixels below.
        val windowWidth = (if (isDisplayPortrait(activityContext)) screenSize.x else screenSize.y) * 0.8

        val contentLayout = rootView.findViewById<LinearLayout>(R.id.contentLayout)
        contentLayout.layoutParams.width = windowWidth.toInt()
    }

    /**
     * Builds an application-details settings intent with a package URI for this app. dismiss runs
     * only after startActivity returns, so if launching throws, the exception is logged and the
     * dialog stays open.
     */
    private fun openAppSettings() {
        try {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity?.packageName, null)
            startActivity(intent)
            dismiss()
        } catch (ex: Exception) {
            Log.i("PermissionsSettingsDialogFragment", "openAppSettings: $ex")
        }

    }


}
