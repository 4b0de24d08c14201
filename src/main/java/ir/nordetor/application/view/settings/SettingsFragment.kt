/*
 * Builds the settings screen: onInitViews wires each section of the layout to PreferenceManager
 * values, setting each checkbox or radio button from its stored value and attaching a listener
 * that writes changes back. Several options depend on runtime state, so stored flags are forced
 * off when overlay, call or SMS permissions are missing. The floating-window options are enabled
 * only while the floating view is on. Permission outcomes come back through onActivityResult for
 * the overlay screen and through the EasyPermissions callbacks for the rest, each updating the
 * preference and its checkbox together, and onResume re-syncs checkboxes when the user returns.
 */
package ir.nordetor.application.view.settings

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.net.toUri

import ir.nordetor.application.BuildConfig
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.FloatingViewPositionEnum
import ir.nordetor.application.model.pref.FontSizeEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.bindLayoutTouch
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.changehistory.HistoryDialogFragment
import ir.nordetor.application.view.component.choosephotohelper.utils.hasPermissions
import ir.nordetor.application.view.main.offlinedata.DownloadOfflineDataSettingsDialogFragment
import ir.nordetor.application.view.main.offlinedata.IDownloadOfflineDataDialogFragmentCallback
import ir.nordetor.application.view.settings.dialog.LogoutDialogFragment
import ir.nordetor.application.view.settings.dialog.UpdateVersionDialogFragment
import ir.nordetor.application.view.settings.dialog.WriteCommentDialogFragment
import ir.nordetor.application.view.settings.dialogIdCaller.IDCallerBottomSheetDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can pass
 * itself to EasyPermissions, which then calls onPermissionsGranted or onPermissionsDenied with the
 * original request code.
 */
class SettingsFragment : BaseFragment(R.layout.fragment_settings),
    IDownloadOfflineDataDialogFragmentCallback,
    EasyPermissions.PermissionCallbacks{

    var settings: SharedPreferences? = null
    var settings2: SharedPreferences? = null


    companion object {
        /**
         * Attaches an empty arguments bundle; nothing is put in it.
         */
        fun newInstance(): SettingsFragment {
            val fragment = SettingsFragment()
            val extras = Bundle()
            fragment.arguments = extras
            return fragment
        }

        const val TAG = "SETTING_FRAGMENT"

        /**
         * Request codes pair a request with its result: 4 is matched in onActivityResult, and 1, 2
         * and 3 are matched in the EasyPermissions callbacks, so each value must stay distinct
         * from the others.
         */
        const val REQUEST_CODE_DRAW_OVERLAY_PERMISSION = 4

        // Codes Permission
        const val REQUEST_CODE_RECEIVE_SMS_PERMISSION = 1

        /**
         * initSection4 clears the incoming-message flag unless these are held.
         */
        val RECEIVE_SMS_PERMISSIONS = arrayOf(
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS
        )

        const val REQUEST_CODE_RECEIVE_INCOMING_CALL_PERMISSION = 2

        /**
         * initSection4 clears the incoming-call flag unless this is held.
         */
        val RECEIVE_INCOMING_CALL_PERMISSIONS = arrayOf(
            Manifest.permission.READ_PHONE_STATE
        )

        const val REQUEST_CODE_RECEIVE_OUTGOING_CALL_PERMISSION = 3

        /**
         * initSection4 clears the outgoing-call flag unless these are held.
         */
        val RECEIVE_OUTGOING_CALL_PERMISSIONS = arrayOf(
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CALL_LOG
        )

        const val REQUEST_CODE_READ_CONTACTS_PERMISSION = 9

        /**
         * Read by onResume, which unchecks the on-phone-contacts box when this permission is not
         * held.
         */
        val READ_CONTACTS_PERMISSIONS = arrayOf(
            Manifest.permission.READ_CONTACTS
        )

        /**
         * permissions
         */

        val callLogsPermissionsList =
            arrayOf(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALL_LOG)

        /**
         * This array and callLogsPermissionsList hold the same permissions as
         * RECEIVE_SMS_PERMISSIONS (in reverse order) and RECEIVE_OUTGOING_CALL_PERMISSIONS;
         * onResume is their only reader.
         */
        val smsPermissionsList =
            arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)

    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // checkUpdateForBadge runs on the IO dispatcher with exceptionHandler attached, so the
        // view setup below goes on without waiting for it.
        launch(Dispatchers.IO + exceptionHandler) { checkUpdateForBadge() }

        //checke first changes section
        initSection1()

        //checke second changes section
        initSection2()

        //checke third changes section
        initSection3()

        //checke fourth changes section
        initSection4()

        //checke fifth changes section
        initSection5()

        //checke six changes section
        initSection6()

        // Each section looks its views up through requireView, which throws when the fragment has
        // no view, so onInitViews must run after the view exists.
        initSection7()
        val txtMarquee = requireView().findViewById<TextView>(R.id.manshoor)
        // A TextView set to marquee ellipsizing scrolls only while it is selected.
        txtMarquee.isSelected = true
        val txtVersionApp = requireView().findViewById<AppCompatTextView>(R.id.versionTextView)
        // The version label is a fixed literal, so it changes only when this line is edited.
        txtVersionApp.text = "نسخه 4.2"
    }

    /**
     * this is section 1 settings fragment
     */
    private fun initSection1() {

        // These dialogs are shown on fragmentManager, the manager holding this fragment, while the
        // offline-data and floating-window help dialogs use childFragmentManager.
        requireView().findViewById<CardView>(R.id.changeHistoryCardView).setOnClickListener {
            HistoryDialogFragment.newInstance()
                .show(fragmentManager)
        }

        val txtOfflineData = requireView().findViewById<AppCompatTextView>(R.id.offlineDataTextView)
        txtOfflineData.text = "داده‌های آفلاین"

        // The when has no else branch, so only a true or false value of OFFLINE_DATA_BTN changes
        // the offline-data card.
        when {
            BuildConfig.OFFLINE_DATA_BTN == true -> {
                // A disabled view does not deliver clicks, so the listener attached below does
                // nothing while dwnOfflineDisable is true.
                if (PreferenceManager.getInstance(requireContext()).dwnOfflineDisable){
                    requireView().findViewById<CardView>(R.id.offlineData).isEnabled = false
                    requireView().findViewById<CardView>(R.id.offlineData).isSelected = false
                }
                requireView().findViewById<CardView>(R.id.offlineData).setOnClickListener {
                    // registerCallback(this) makes this fragment the receiver of the dialog's
                    // IDownloadOfflineDataDialogFragmentCallback calls.
                    DownloadOfflineDataSettingsDialogFragment.newInstance().registerCallback(this)
                        .show(childFragmentManager)
                }
            }
            BuildConfig.OFFLINE_DATA_BTN == false -> {
                // context is null only while the fragment is detached, and then goneWidget is not
                // called.
                context?.let {
                    it.goneWidget(requireView().findViewById<LinearLayout>(R.id.offLineDataBtn))
                }
            }
        }

        requireView().findViewById<CardView>(R.id.logoutCardView).setOnClickListener {
            LogoutDialogFragment.newInstance()
                .show(fragmentManager)
        }

        requireView().findViewById<CardView>(R.id.updateCardView).setOnClickListener{
            UpdateVersionDialogFragment.newInstance()
                .show(fragmentManager)
        }

        requireView().findViewById<CardView>(R.id.sendCommentCardView).setOnClickListener {
           WriteCommentDialogFragment.newInstance()
                .show(fragmentManager)
        }

    }

    private fun initSection2() {
        val preference = PreferenceManager.getInstance(activityContext)

        val checkBoxShowCallNotification = requireView().findViewById<AppCompatCheckBox>(R.id.callInfoNotificationCheckbox)

        // The stored value is assigned before the listener is attached, so loading the screen does
        // not run CallerInfoCheckedListener.
        checkBoxShowCallNotification.isChecked = preference.isShowingNotificationCallInfo
        checkBoxShowCallNotification.bindLayoutTouch()
        checkBoxShowCallNotification.setOnCheckedChangeListener(CallerInfoCheckedListener(preference, this))

        // Settings.canDrawOverlays exists from API 23. There, a revoked overlay permission clears
        // the stored flag before the checkbox reads it, so the box never shows on without the
        // permission. Below API 23 the flag is left as stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val checkFloatingWindow = Settings.canDrawOverlays(activityContext)
            if (!checkFloatingWindow)
                preference.isShowingFloatingViewCallInfo = false

        }
        /**
         * Checkbox for Showing floating Information of coming call
         */
        val checkBoxShowCallFloatingWindow = requireView().findViewById<AppCompatCheckBox>(R.id.callInfoFloatingWindowCheckbox)

        // bind CheckBox to preference false for floating view
        checkBoxShowCallFloatingWindow.isChecked = preference.isShowingFloatingViewCallInfo
        checkBoxShowCallFloatingWindow.bindLayoutTouch()
        // A result for REQUEST_CODE_DRAW_OVERLAY_PERMISSION arrives in onActivityResult, which
        // sets this box and the preference to match the overlay permission.
        checkBoxShowCallFloatingWindow.setOnCheckedChangeListener(CallerInfoFloatingWindowListener(preference, this))

        requireView().findViewById<ImageView>(R.id.imgQuestionFloatingWindow).setOnClickListener {
            IDCallerBottomSheetDialogFragment.newInstance()
                .show(childFragmentManager)
        }
    }
    /**
     * End of initSection2
     */


    internal fun initSection3(){
        val preference = PreferenceManager.getInstance(activityContext)

        val checkBoxOnPhoneFloatingWindow = requireView().findViewById<AppCompatCheckBox>(R.id.callInfoOnPhoneFloatingWindowCheckbox)

        // onActivityResult can run this again. By then the old listener is still attached when
        // isChecked is assigned, so a changed stored value reaches it before the new listener
        // replaces it. CompoundButton keeps one listener, so repeated runs do not stack listeners.
        checkBoxOnPhoneFloatingWindow.isChecked = preference.isFloatingViewNotForOnPhoneContacts
        checkBoxOnPhoneFloatingWindow.bindLayoutTouch()
        checkBoxOnPhoneFloatingWindow.setOnCheckedChangeListener(FloatingViewContactsCheckedListener(preference, this))

        val showFloatingWindow = preference.isShowingFloatingViewCallInfo
        // The label and checkbox follow the floating-view flag. A disabled checkbox keeps its
        // checked state, but the user cannot toggle it.
        requireView().findViewById<AppCompatTextView>(R.id.callInfoOnPhoneFloatingWindowTextView).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatCheckBox>(R.id.callInfoOnPhoneFloatingWindowCheckbox).isEnabled = showFloatingWindow
    }

    internal fun initSection4(){
        val preference = PreferenceManager.getInstance(activityContext)

        // Each flag is forced off when its permissions are missing, before the checkboxes read it.
        // For example, a revoked READ_PHONE_STATE stores false, and the incoming-call box loads
        // unchecked.
        if (!hasPermissions(activityContext, *RECEIVE_INCOMING_CALL_PERMISSIONS)) {
            preference.isFloatingViewForIncomingCall = false
        }

        if (!hasPermissions(activityContext, *RECEIVE_OUTGOING_CALL_PERMISSIONS)) {
            preference.isFloatingViewForOutgoingCall = false
        }

        if (!hasPermissions(activityContext, *RECEIVE_SMS_PERMISSIONS)) {
            preference.isFloatingViewForIncomingMessage = false
        }

        /**
         * Checkbox for Showing floating Information of coming call
         */
        val checkBoxIncomingCall = requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingCallCheckbox)

        checkBoxIncomingCall.apply {
            isChecked = preference.isFloatingViewForIncomingCall
            this.bindLayoutTouch()
            // Inside apply, this is the checkbox, so this@SettingsFragment is needed to hand the
            // fragment to the listener.
            setOnCheckedChangeListener(IncomingCallCheckedListener(preference, this@SettingsFragment))
        }

        /**
         * Checkbox for Showing floating Information of outgoing call
         */
        val checkBoxOutgoingCall = requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowOutgoingCallCheckbox)

        checkBoxOutgoingCall.apply {
            isChecked = preference.isFloatingViewForOutgoingCall
            this.bindLayoutTouch()
            setOnCheckedChangeListener(OutgoingCallCheckedListener(preference, this@SettingsFragment))
        }

        /**
         * Checkbox for Showing floating Information of incoming message
         */
        val checkBoxIncomingMessage = requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingMessageCheckbox)

        checkBoxIncomingMessage.apply {
            isChecked = preference.isFloatingViewForIncomingMessage
            this.bindLayoutTouch()
            setOnCheckedChangeListener(IncomingMessageCheckedListener(preference, this@SettingsFragment))
        }

        // All three options hang on the floating-view flag. Re-running this from onActivityResult
        // is how they become enabled or disabled after the overlay permission changes.
        val showFloatingWindow = preference.isShowingFloatingViewCallInfo
        requireView().findViewById<AppCompatTextView>(R.id.floatingWindowIncomingCallTextView).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatTextView>(R.id.floatingWindowOutgoingCallTextView).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatTextView>(R.id.floatingWindowIncomingMessageTextView).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingCallCheckbox).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowOutgoingCallCheckbox).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingMessageCheckbox).isEnabled = showFloatingWindow
    }
    /**
     * End of initSection4
     */


    internal fun initSection5(){
        val preference = PreferenceManager.getInstance(activityContext)

        val radioButtonTop = requireView().findViewById<AppCompatRadioButton>(R.id.topRadioButton)
        val radioButtonMiddle = requireView().findViewById<AppCompatRadioButton>(R.id.middleRadioButton)
        val radioButtonBottom = requireView().findViewById<AppCompatRadioButton>(R.id.bottomRadioButton)

        // Listeners are attached before the stored position is applied. So when the when below
        // changes a button's state, that button's listener runs with isChecked true.
        radioButtonTop.setOnCheckedChangeListener(TopPositionCheckedListener(preference, this))
        radioButtonMiddle.setOnCheckedChangeListener(CenterPositionCheckedListener(preference, this))
        radioButtonBottom.setOnCheckedChangeListener(BottomPositionCheckedListener(preference, this))

        when (preference.floatingViewPosition) {
            FloatingViewPositionEnum.TOP -> {
                val rBtnTop = radioButtonTop
                rBtnTop.isChecked = true
            }

            FloatingViewPositionEnum.CENTER -> {
                radioButtonMiddle.isChecked = true
            }

            FloatingViewPositionEnum.BOTTOM -> {
                val rBtnBottom = radioButtonBottom
                rBtnBottom.isChecked = true
            }
        }

        val showFloatingWindow = preference.isShowingFloatingViewCallInfo
        // The container and all three buttons follow the floating-view flag, like the options in
        // initSection3 and initSection4.
        requireView().findViewById<FrameLayout>(R.id.radioGroupLayout).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatRadioButton>(R.id.topRadioButton).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatRadioButton>(R.id.middleRadioButton).isEnabled = showFloatingWindow
        requireView().findViewById<AppCompatRadioButton>(R.id.bottomRadioButton).isEnabled = showFloatingWindow
    }
    /**
     * End of initSection5
     */


    /**
     * Font size settings
     */
    private fun initSection6() {
        val preference = PreferenceManager.getInstance(activityContext)

        val largeFontRadioButton = requireView().findViewById<AppCompatRadioButton>(R.id.largeFontRadioButton)
        largeFontRadioButton.bindLayoutTouch()
        // A font change calls restartApp right away, so the new size applies only through that
        // restart.
        largeFontRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val fontSize = preference.fontSize
                // Comparing with the stored size stops a restart loop. After a restart, the when
                // below checks the stored button again and fires this listener, and without the
                // check it would restart once more.
                if (fontSize!= FontSizeEnum.LARGE) {
                    preference.fontSize = FontSizeEnum.LARGE
                    restartApp(activityContext)
                }
            }
        }

        val normalFontRadioButton = requireView().findViewById<AppCompatRadioButton>(R.id.mediumFontRadioButton)
        normalFontRadioButton.bindLayoutTouch()
        normalFontRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val fontSize = preference.fontSize
                if (fontSize != FontSizeEnum.NORMAL) {
                    preference.fontSize = FontSizeEnum.NORMAL
                    restartApp(activityContext)
                }
            }
        }

        val smallFontRadioButton = requireView().findViewById<AppCompatRadioButton>(R.id.smallRadioButton)
        smallFontRadioButton.bindLayoutTouch()
        smallFontRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val fontSize = preference.fontSize
                if (fontSize != FontSizeEnum.SMALL) {
                    preference.fontSize = FontSizeEnum.SMALL
                    restartApp(activityContext)
                }
            }
        }

        // This runs after the listeners are attached. For a stored LARGE, checking
        // largeFontRadioButton calls its listener with isChecked true. fontSize already equals
        // LARGE, so restartApp is skipped.
        when (preference.fontSize) {
            FontSizeEnum.LARGE -> {
                largeFontRadioButton.isChecked = true
            }

            FontSizeEnum.NORMAL -> {
                normalFontRadioButton.isChecked = true
            }

            FontSizeEnum.SMALL -> {
                smallFontRadioButton.isChecked = true
            }
        }
    }
    /**
     * End of code for section6
     */


    override fun onResume() {
        super.onResume()

        // for Outgoing-FloatingWindow CheckBox
        val checkBoxOutgoingCall = requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowOutgoingCallCheckbox)
        // The user may have revoked permissions in system settings, so each box needs both the
        // permission and its stored flag. For example, with READ_CALL_LOG revoked the outgoing box
        // turns off even when isFloatingViewForOutgoingCall is true. If the listeners from
        // initSection4 are attached, a change here reaches them.
        checkBoxOutgoingCall.isChecked = hasPermissions(activityContext, *callLogsPermissionsList) &&
            PreferenceManager.getInstance(activityContext).isFloatingViewForOutgoingCall

        // for incoming-FloatingWindow CheckBox
        val checkBoxIncomingMessage = requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingMessageCheckbox)
        checkBoxIncomingMessage.isChecked = hasPermissions(activityContext, *smsPermissionsList) &&
            PreferenceManager.getInstance(activityContext).isFloatingViewForIncomingMessage

        // for Read Contact CheckBox
        if (!hasPermissions(activityContext, *READ_CONTACTS_PERMISSIONS)) {
            // Only the checkbox is cleared here; isFloatingViewNotForOnPhoneContacts itself is not
            // written.
            requireView().findViewById<AppCompatCheckBox>(R.id.callInfoOnPhoneFloatingWindowCheckbox).isChecked = false
        }
    }

    private fun initSection7() {
        val preference = PreferenceManager.getInstance(activityContext)

        val verifyCallCheckBox = requireView().findViewById<AppCompatCheckBox>(R.id.addCountryCodeCheckbox)
        // Unlike the floating-window options, this flag has no permission check and is not tied to
        // the floating-view flag. Every toggle writes it straight to the preference.
        verifyCallCheckBox.isChecked = preference.isAddCountryCodeInCall
        verifyCallCheckBox.bindLayoutTouch()
        verifyCallCheckBox.setOnCheckedChangeListener { _, isChecked ->
            preference.isAddCountryCodeInCall = isChecked
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the overlay request is handled. Below API 23 nothing changes, because
        // canDrawOverlays cannot be queried.
        if (requestCode == REQUEST_CODE_DRAW_OVERLAY_PERMISSION) {
            val preference = PreferenceManager.getInstance(activityContext)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(activityContext)) {
                    preference.isShowingFloatingViewCallInfo = true
                    requireView().findViewById<AppCompatCheckBox>(R.id.callInfoFloatingWindowCheckbox).isChecked = true
                    // Sections 3 to 5 run again so that their enabled state follows the new flag.
                    // The checkbox assignment above may also trigger
                    // CallerInfoFloatingWindowListener if its state changes.
                    initSection3()
                    initSection4()
                    initSection5()
                } else {
                    preference.isShowingFloatingViewCallInfo = false
                    requireView().findViewById<AppCompatCheckBox>(R.id.callInfoFloatingWindowCheckbox).isChecked = false
                    initSection3()
                    initSection4()
                    initSection5()
                }
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val preference = PreferenceManager.getInstance(activityContext)
        // Each request code clears its own flag and box. Any other code, such as
        // REQUEST_CODE_READ_CONTACTS_PERMISSION, changes nothing.
        when (requestCode) {
            REQUEST_CODE_RECEIVE_INCOMING_CALL_PERMISSION -> {
                preference.isFloatingViewForIncomingCall = false
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingCallCheckbox).isChecked = false
            }
            REQUEST_CODE_RECEIVE_OUTGOING_CALL_PERMISSION -> {
                preference.isFloatingViewForOutgoingCall = false
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowOutgoingCallCheckbox).isChecked = false
            }
            REQUEST_CODE_RECEIVE_SMS_PERMISSION -> {
                preference.isFloatingViewForIncomingMessage = false
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingMessageCheckbox).isChecked = false
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        val preference = PreferenceManager.getInstance(activityContext)
        // This mirrors onPermissionsDenied. A grant turns on the flag and checks the box for the
        // matching code, so the user does not have to tap again.
        when (requestCode) {
            REQUEST_CODE_RECEIVE_INCOMING_CALL_PERMISSION -> {
                preference.isFloatingViewForIncomingCall = true
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingCallCheckbox).isChecked = true
            }
            REQUEST_CODE_RECEIVE_OUTGOING_CALL_PERMISSION -> {
                preference.isFloatingViewForOutgoingCall = true
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowOutgoingCallCheckbox).isChecked = true
            }
            REQUEST_CODE_RECEIVE_SMS_PERMISSION -> {
                preference.isFloatingViewForIncomingMessage = true
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingMessageCheckbox).isChecked = true
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions sorts the results into granted and denied lists and calls this
        // fragment's callbacks, so codes 1, 2 and 3 are handled there.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // Request code 123 is also handled here, and both boxes follow the first grant result
        // alone. An empty result counts as a denial.
        if (requestCode == 123) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowOutgoingCallCheckbox).isChecked = true
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingMessageCheckbox).isChecked = true
            } else {
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowOutgoingCallCheckbox).isChecked = false
                requireView().findViewById<AppCompatCheckBox>(R.id.floatingWindowIncomingMessageCheckbox).isChecked = false
                // If the fragment is detached, context is null and no toast is shown, but the
                // boxes are still cleared.
                context?.showLongToast("یک یا چند مجوز تایید نشده اند. از طریق دیالوگ اجازه دهید یا به اطلاعات برنامه مراجعه کنید.")
            }
        }
    }

    override fun onOfflineDataImportedSuccessfully() {
    }

}
