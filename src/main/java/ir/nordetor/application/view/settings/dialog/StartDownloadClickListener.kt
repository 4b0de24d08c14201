/*
 * Starts the update download when clicked: it locks both dialog buttons, shows the progress panel
 * with a pending label, then asks the fragment to download from its stored URL into a newly
 * created version file. The URL is set by runUpdateCheck; while it is null, a click only marks
 * offline data valid.
 */
package ir.nordetor.application.view.settings.dialog

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.FileUtils

internal class StartDownloadClickListener(
    private val root: View,
    private val fragment: UpdateVersionDialogFragment,
    private val isMandatoryVersion: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PreferenceManager.getInstance(fragment.requireContext()).isOfflineDataValid = true
        fragment.downloadUrl?.let { downloadUrl ->
            fragment.isCancelled = false
            root.findViewById<MaterialButton>(R.id.updateButton).isEnabled = false
            root.findViewById<MaterialButton>(R.id.cancelButton).isEnabled = false
            root.findViewById<RelativeLayout>(R.id.progressLayout).visibility =
                View.VISIBLE
            root.findViewById<AppCompatTextView>(R.id.downloadStateTextView).text =
                root.context.getString(R.string.pending_)

            fragment.download(
                downloadUrl,
                FileUtils.createVersionDownloadFile(fragment.activityContext)
            )
        }
    }
}
