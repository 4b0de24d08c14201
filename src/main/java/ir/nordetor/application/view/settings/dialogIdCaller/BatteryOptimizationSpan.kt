/*
 * A clickable text span that asks the system to exempt the app from battery optimization. If the
 * app is already exempt, it shows the owning fragment's result toast instead.
 */
package ir.nordetor.application.view.settings.dialogIdCaller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.text.style.ClickableSpan
import android.view.View

class BatteryOptimizationSpan(private val thisWith: View, private val fragment: IDCallerBottomSheetDialogFragment) :
    ClickableSpan() {

    override fun onClick(view: View) {
        // The system exemption request and check only run on API 23 and above; on older devices a
        // click does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            val intent = Intent()
            val packageName = fragment.activityContext.packageName
            // The PowerManager is taken from the context of the view passed in; the !! throws if
            // that view has no context.
            val pM: PowerManager = (thisWith.context?.getSystemService(Context.POWER_SERVICE) as PowerManager?)!!
            // Opens the system request screen for this package only while the app is still
            // optimized.
            if (!pM.isIgnoringBatteryOptimizations(packageName)) {
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                fragment.startActivity(intent)
            } else {
                fragment.resultToast()
            }
        }
    }
}
