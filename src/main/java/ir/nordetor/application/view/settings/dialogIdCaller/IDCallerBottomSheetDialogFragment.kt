/*
 * Shows a bottom sheet whose text links to the app's details screen and to the battery
 * optimization exemption. When its views are set up, it sizes the window and turns two phrases of
 * the text into underlined, coloured, clickable spans. On every resume it checks whether the app
 * is now exempt from battery optimization. If it is, it shows a toast once and records that in
 * PreferenceManager so later resumes stay silent. BatteryOptimizationSpan calls back into
 * resultToast and uses the fragment to start activities.
 */
package ir.nordetor.application.view.settings.dialogIdCaller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ir.nordetor.application.BuildConfig
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseBottomSheetDialogFragment

class IDCallerBottomSheetDialogFragment : BaseBottomSheetDialogFragment(R.layout.fragment_dialog_id_caller) {

    /**
     * Request code sent with the app-details screen intent.
     */
    private val REQUEST_CODE_APP_INFO = 100


    override fun onInitViews(rootView: View) {
        initWindow()
        dragToAppInfo()
    }

    /**
     * Runs each time the user comes back to the sheet, including after the system exemption
     * screen.
     */
    override fun onResume() {
        super.onResume()
        // The toast shows only while the stored flag equals false; setting it to true afterwards
        // keeps it from showing again.
        if (isIgnoringBatteryOptimizations(activityContext) && PreferenceManager.getInstance(
                activityContext
            ).batteryOptimizationToast == false
        ) {
            resultToast()
            PreferenceManager.getInstance(activityContext).let {
                it.batteryOptimizationToast = true
            }
        }
    }

    private fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val pm = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val name = context.applicationContext.packageName
        // Below API 23 there is no such optimization check, so the app counts as exempt; on those
        // devices the toast appears on the first resume.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pm.isIgnoringBatteryOptimizations(name)
        } else true
    }

    private fun initWindow() {
        val displaySize = activityContext.getScreenSize()
        val width = if (activityContext.isDisplayPortrait()) {
            displaySize.x
        } else {
            displaySize.y
        }
        val contentLayout = rootView.findViewById<ConstraintLayout>(R.id.contentLayout)
        // A factor of 1.0 makes the content panel as wide as the portrait x size, or the y size
        // otherwise.
        contentLayout.layoutParams.width = (width * 1.0).toInt()
        // The dialog window is then stretched to the full screen size in both directions.
        dialog?.window?.setLayout(displaySize.x, displaySize.y)
        // Adjust-pan makes the window pan instead of resizing when the keyboard opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

    }

    private fun dragToAppInfo() {
        val textViewStr = rootView.findViewById<TextView>(R.id.textView).text.toString()
        val strBuilder = SpannableStringBuilder(textViewStr)
        // Both phrases must appear in the layout's text; if one is missing, indexOf returns -1 and
        // that span gets a negative start.
        val autoStartSpanStart = textViewStr.indexOf("Auto Start")
        val autoStartSpanBegin = textViewStr.indexOf("Battery Optimization")

        // The end offsets add the phrase lengths: "Auto Start" has 10 characters and "Battery
        // Optimization" has 20. So "Auto Start" found at 5 covers 5 to 15.
        val autoStartSpanEnd = autoStartSpanStart + 10
        val autoStartBatteryOptimizationEnd = autoStartSpanBegin + 20

        rootView.findViewById<TextView>(R.id.textView).text = strBuilder

        // Opens the system details screen for this package, where the user can change settings
        // such as auto start.
        val autoStartSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", activityContext.packageName, null)
                intent.data = uri
                startActivityForResult(intent, REQUEST_CODE_APP_INFO)
            }
        }
        val batteryOptimizationSpan = BatteryOptimizationSpan(rootView, this)

        // Exclusive-exclusive spans do not grow when text is inserted at their edges.
        strBuilder.setSpan(
            autoStartSpan, autoStartSpanStart,
            autoStartSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        strBuilder.setSpan(
            batteryOptimizationSpan, autoStartSpanBegin,
            autoStartBatteryOptimizationEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        strBuilder.setSpan(
            UnderlineSpan(), autoStartSpanBegin,
            autoStartBatteryOptimizationEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        strBuilder.setSpan(
            UnderlineSpan(),
            autoStartSpanStart,
            autoStartSpanEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The build flag selects which of two foreground colours is applied to both phrases.
        when (BuildConfig.APP_INFO) {
            true -> {
                strBuilder.setSpan(
                    ForegroundColorSpan(0xFF006700.toInt()),
                    autoStartSpanStart,
                    autoStartSpanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                strBuilder.setSpan(
                    ForegroundColorSpan(0xFF006700.toInt()),
                    autoStartSpanBegin,
                    autoStartBatteryOptimizationEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            false -> {
                strBuilder.setSpan(
                    ForegroundColorSpan(0xFF00FFFF.toInt()),
                    autoStartSpanStart,
                    autoStartSpanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                strBuilder.setSpan(
                    ForegroundColorSpan(0xFF00FFFF.toInt()),
                    autoStartSpanBegin,
                    autoStartBatteryOptimizationEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // The spans only respond to taps once LinkMovementMethod is set on the TextView.
        rootView.findViewById<TextView>(R.id.textView).text = strBuilder
        rootView.findViewById<TextView>(R.id.textView).movementMethod = LinkMovementMethod.getInstance()
    }

    //toast to show that the app is no longer under battery optimization
    fun resultToast() {
        // The context is null when the fragment is detached, and then no toast is shown.
        if (context != null) {
            context?.showToast("برنامه از حالت بهینه سازی مصرف باتری خارج شده است.")
        }
    }

    companion object {
        /**
         * Returns a new sheet whose arguments are an empty Bundle.
         */
        fun newInstance() = IDCallerBottomSheetDialogFragment().apply {
            arguments = Bundle()
        }
    }
}
