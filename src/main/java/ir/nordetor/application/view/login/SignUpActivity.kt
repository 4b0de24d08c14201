/*
 * Runs a two-step phone sign-up: the user enters a phone number, the server is asked to send an
 * activation code, and that code is then sent back to register or log the user in. Both fragments
 * live in one container and are switched by hiding and showing them through setTabStateFragment,
 * which also records currentState for back navigation. The code reaches registerUser either by
 * manual confirmation or from the SMS receiver, and an event bus message can prefill it. The phone
 * number stored on confirm must be set before either network call, since both dereference it with
 * !!. A known user's profile is saved to preferences and the activity finishes with RESULT_OK;
 * other outcomes open dialogs or toasts.
 */
package ir.nordetor.application.view.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.telephony.SmsMessage
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer

import com.google.android.gms.auth.api.phone.SmsRetriever

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.login.smsRetriever.SmsCodeEvent
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.getExceptionHandler
import ir.nordetor.application.tools.PersianUtils
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.logic.webservice.UserAgentFactory
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.tools.extension.BuildConfigUtils
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import ir.nordetor.application.view.login.register.AlertRegisterDialogFragment
import ir.nordetor.application.view.login.register.RegisterFragmentDialog
import ir.nordetor.application.view.login.register.SupportRegisterDialogFragment
import ir.nordetor.application.view.no_connection.NoConnectionDialogFragment
import ir.nordetor.application.view.no_connection.check_connection.CheckConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe

import pub.devrel.easypermissions.EasyPermissions

class SignUpActivity : BaseActivity(R.layout.activity_sign_up, true),
    ISignUpCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Both fragments are created once per activity instance and report user actions back here
     * through ISignUpCallback.
     */
    private val phoneFragment =
        PhoneFragment.newInstance().registerCallback(this)
    private val codeFragment =
        CodeFragment.newInstance().registerCallback(this)
    /**
     * Which fragment is showing; onBackPressed reads it to decide between leaving the activity and
     * returning to the phone step.
     */
    private var currentState =
        TabState.PHONE

    /**
     * Set only in onPhoneConfirmClicked; it stays null until then, and registerUser and
     * requestRegisterUser would throw on it.
     */
    private var phoneNumber: String? = null

    companion object {

        /**
         * Started for a result, so the caller gets RESULT_OK after a successful login or
         * RESULT_CANCELED on exit, matched by REQUEST_CODE.
         */
        fun start(activity: Activity) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    SignUpActivity::class.java
                ),
                REQUEST_CODE
            )
        }

        const val REQUEST_CODE = 19

        const val REQUEST_CODE_RECEIVE_SMS_PERMISSION = 1
        val RECEIVE_SMS_PERMISSIONS = arrayOf("android.permission.RECEIVE_SMS")
        /**
         * Process-wide flag, true from the start of onCreate until onDestroy, so other code can
         * tell whether a sign-up screen is alive.
         */
        var isStarted = false
        var showDialog = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already true while the base class initialises.
        isStarted = true
        super.onCreate(savedInstanceState)

        // Fragments restored into the container after a recreation are removed first; without
        // this, a second pair would be stacked over the old one.
        val containerTransaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.id == R.id.containerFrameLayout }
            .forEach { containerTransaction.remove(it) }
        containerTransaction.add(R.id.containerFrameLayout, phoneFragment)
            .add(R.id.containerFrameLayout, codeFragment).commit()
        // Both fragments were just added visible, so this hides the code fragment and shows the
        // phone fragment.
        setTabStateFragment(TabState.PHONE).commit()
        if (showDialog) {
            showDialog = false

        }
        // Each offline emission creates and shows a new dialog and keeps it in
        // noConnectionDialogFragment; an online emission dismisses whichever one is stored.
        CheckConnection(application).observe(this, Observer {
            when (it) {
                true -> {
                    noConnectionDialogFragment?.let { fragment ->
                        fragment.dismiss()
                    }
                }

                false -> {
                    noConnectionDialogFragment = NoConnectionDialogFragment.newInstance().also { fragment ->
                        fragment.show(supportFragmentManager, "noConnection")
                    }

                }
            }
        })
    }

    /**
     * INVITATION hides both fragments and shows neither.
     */
    enum class TabState {
        PHONE,
        CODE,
        INVITATION
    }

    override fun onBackPressed() {
        if (currentState == TabState.PHONE) {
           // On the phone step, back first closes the inline register panel and brings the logo
           // back; only when that panel is hidden does back leave the activity.
           if (findViewById<ConstraintLayout>(R.id.rootViewRegisterDialog2).visibility == View.VISIBLE){
               goneWidget(findViewById<ConstraintLayout>(R.id.rootViewRegisterDialog2))
               showWidget(findViewById<AppCompatImageView>(R.id.phone_image_logo))
           }else {
               onExitClicked()
           }
        } else {
            // From any other step, back returns to the phone step and stops the code countdown.
            setTabStateFragment(TabState.PHONE).commit()
            codeFragment.cancelTimer()
        }
    }


    override fun onCodeConfirmClicked(code: String) {
        // The progress dialog is dismissed on the main thread once registerUser gets a response.
        ProgressDialogManager.getInstance(this).show()
        registerUser(code)
    }


    private fun requestRegisterUser() {
        // The request runs on the IO dispatcher; results are handled on Main, where views and
        // fragment transactions may be touched.
        launch(Dispatchers.IO + getExceptionHandler()) {
            UserAgentFactory.init(applicationContext)
            // The second argument is a fixed string sent with every code request.
            val resource = WebServiceManager.requestRegisterUser(
                phoneNumber!!, "4.2"
            )
            withContext(Dispatchers.Main) {
                ProgressDialogManager.getInstance(this@SignUpActivity).dismiss()
                when (resource.status) {
                    Status.SUCCESS -> {
                        showToast(
                            resource.message
                        )
                        // The phone number is handed to the code fragment before its tab is shown.
                        codeFragment.setPhoneNumber(phoneNumber!!)
                        setTabStateFragment(
                            TabState.CODE
                        ).commit()
                        Log.v("requestRegisterUser","SUCCESS -> ${resource.message}")
                    }
                    Status.LOADING -> {
                    }
                    Status.ERROR -> {
                        // A missing server message falls back to a generic text.
                        showLongToast(
                            resource.message ?: "Error!"
                        )

                    }
                    Status.EMPTY -> {
                    }
                }
            }
        }
    }

    override fun onEditPhoneClicked() {
        setTabStateFragment(TabState.PHONE).commit()
    }

    override fun onResendCodeClicked() {
        // Does nothing if no phone number has been confirmed yet; otherwise it clears the old code
        // and repeats the whole request.
        phoneNumber?.let {
            codeFragment.setActivationCodeText("")
            onPhoneConfirmClicked(it,false)
        }
    }

    override fun onPhoneConfirmClicked(phone: String, getPermission: Boolean) {
                phoneNumber = phone
                // The retriever is started before the request so that it is already listening when
                // the server sends the SMS.
                startSmsRetriever()
                requestRegisterUser()
    }
    /**
     * Granting and denying the permission both lead to the same request; the only difference from
     * onPhoneConfirmClicked is that the progress dialog is shown here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        ProgressDialogManager.getInstance(this).show()
        requestRegisterUser()


    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        ProgressDialogManager.getInstance(this).show()
        requestRegisterUser()
    }
    /**
     * Sends the phone number, the code and the client settings, then branches on the response:
     * isUser true logs in, isUser false opens the registration dialog, and a null isUser only
     * logs.
     */
    private fun registerUser(code: String) {
        launch(Dispatchers.IO + getExceptionHandler()) {
            val resource = WebServiceManager.registerUser(
                phoneNumber!!, code, BuildConfigUtils.getClientId(),
                BuildConfigUtils.getScope(), BuildConfigUtils.getClientName()
            )
            withContext(Dispatchers.Main) {
                ProgressDialogManager.getInstance(this@SignUpActivity).dismiss()
                when (resource.status) {
                    Status.SUCCESS -> {
                        if ((resource.data as? RegisterResponseDC)?.data?.isUser == true) {
                            PreferenceManager.getInstance(applicationContext).apply {
                                // Kotlin's toString on a null value gives the text "null", so a
                                // missing field is stored as that text rather than as an empty
                                // value.
                                isNew = (resource.data as RegisterResponseDC).data?.isNew.toString()
                                login = (resource.data as RegisterResponseDC).data?.login.toString()
                                name = (resource.data as RegisterResponseDC).data?.name.toString()
                                family = (resource.data as RegisterResponseDC).data?.family.toString()
                                mobile = (resource.data as RegisterResponseDC).data?.mobile.toString()
                                userCode = (resource.data as RegisterResponseDC).data?.userCode.toString()
                                personCode = (resource.data as RegisterResponseDC).data?.personCode.toString()
                                avatar = (resource.data as RegisterResponseDC).data?.avatar?.url.toString()
                                sexId = (resource.data as RegisterResponseDC).data?.sexId.toString()
                                sexName = (resource.data as RegisterResponseDC).data?.sexName.toString()
                                birthYear = (resource.data as RegisterResponseDC).data?.birthYear.toString()
                                // Only the first access entry is kept. A null or empty list stores null.
                                access = (resource.data as RegisterResponseDC).data?.access?.firstOrNull()
                                provinceId = (resource.data as RegisterResponseDC).data?.provinceId.toString()
                                provinceName = (resource.data as RegisterResponseDC).data?.provinceName.toString()
                                cityId = (resource.data as RegisterResponseDC).data?.cityId.toString()
                                cityName = (resource.data as RegisterResponseDC).data?.cityName.toString()
                                accessToken = (resource.data as RegisterResponseDC).data?.accessToken.toString()
                                expireIn = (resource.data as RegisterResponseDC).data?.expireIn.toString()

                            }
                            // Returning RESULT_OK under REQUEST_CODE tells the caller that the
                            // login data is now in preferences.
                            setResult(RESULT_OK)
                            finish()
                        } else if ((resource.data as? RegisterResponseDC)?.data?.isUser == false) {
                            // An unregistered number continues in the registration dialog, which
                            // receives the whole response and the phone number.
                            RegisterFragmentDialog.newInstance(
                                resource.data as RegisterResponseDC,
                                phoneNumber!!
                            )
                                .show(supportFragmentManager)
                        }
                        Log.v(
                            "SignUpActivity",
                            (resource.data as RegisterResponseDC?)?.data.toString()
                        )
                        Log.v(
                            "SignUpActivity",
                            (resource.data as RegisterResponseDC?)?.data?.isUser.toString()
                        )

                    }
                    Status.LOADING -> {
                    }
                    Status.ERROR -> {
                        // Error handling depends on the HTTP code: 400 shows a short toast, 403
                        // opens an alert with the response description, 409 opens the support
                        // dialog, and any other code shows a long toast; each has a fixed fallback
                        // text.
                        when (resource.code) {
                            400 -> {
                                showToast(
                                    resource.message ?: "خطای 400"
                                )
                            }
                            403 -> {
                                AlertRegisterDialogFragment.newInstance(
                                    (resource.data as RegisterResponseDC?)?.description ?: "در حال حاضر حساب شما فعال نشده است"
                                )
                                    .show(supportFragmentManager)

                            }
                            409 -> {
                                SupportRegisterDialogFragment
                                    .newInstance(
                                        resource.message ?: "لطفا برای ثبت نام با پشتیبانی تماس بگیرید"
                                    )
                                    .show(supportFragmentManager)
                            }
                            else -> {
                                showLongToast(
                                    resource.message ?: "خطایی رخ داده است"
                                )
                            }
                        }
                    }
                    Status.EMPTY -> {
                        showToast(
                            "empty"
                        )
                    }
                }
            }
        }
    }

    /**
     * Starts the Play Services SMS Retriever; its success and failure listeners are empty, so the
     * outcome of the start is not acted on here.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsRetriever()
        task.addOnSuccessListener {
        }
        task.addOnFailureListener {
        }
    }

    private var smsBroadcastReceiver: BroadcastReceiver? = null

    // Picks a four-digit activation code out of incoming SMS and confirms it.
    inner class SmsBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.action != null && intent.action == Telephony.Sms.Intents.SMS_RECEIVED_ACTION) {
                    val extras = intent.extras
                    if (extras == null) {
                        return
                    }
                    // A missing or non-array pdus extra throws here and ends in the catch below.
                    val pdus = extras["pdus"] as Array<*>
                    for (pdu in pdus) {
                        val smsMessage: SmsMessage
                        // From Android M on, the PDU is decoded with the format extra sent with
                        // the broadcast; older versions use the single-argument overload.
                        smsMessage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            SmsMessage.createFromPdu(
                                pdu as ByteArray,
                               extras.getString("format"))
                        } else {
                            SmsMessage.createFromPdu(pdu as ByteArray)
                        }
                        // Persian digits are first turned into Latin ones, then every non-digit is
                        // removed; for example, a body of "کد شما: ۱۲۳۴" becomes "1234", but "code
                        // 1234, valid 5 minutes" becomes "12345" and is skipped.
                        val body = PersianUtils.convertDigitsToLatin(smsMessage.messageBody)
                        val code = body?.replace("[^0-9]".toRegex(), "")
                        if (code?.length == 4) {
                            // Receivers run off the fragment's view flow, so the fill and confirm
                            // are posted to the UI thread.
                            this@SignUpActivity.runOnUiThread {
                                codeFragment.setActivationCodeText(code)
                                onCodeConfirmClicked(code)
                            }
                            // The first message that yields a code stops the loop, and the
                            // broadcast is aborted so later receivers in the ordered chain do not
                            // get it.
                            abortBroadcast()
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns an uncommitted transaction, so every caller must call commit; currentState is
     * updated right away, before the commit takes effect.
     */
    internal fun setTabStateFragment(state: TabState): FragmentTransaction {
        // A flag of 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so with a null name the whole
        // back stack is cleared before the tab switch.
        supportFragmentManager.popBackStack(null, 1)
        val trans = supportFragmentManager.beginTransaction()
        trans.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
        when (state) {
            TabState.PHONE -> {
                trans.hide(codeFragment)
                trans.show(phoneFragment)

            }
            TabState.CODE -> {
                trans.hide(phoneFragment)
                trans.show(codeFragment)

            }
            TabState.INVITATION -> {
                trans.hide(phoneFragment)
                trans.hide(codeFragment)

            }
        }
        currentState = state
        return trans

    }
    override fun onCallBySupportClicked(phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, without placing the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        startActivity(intent)
    }

    override fun onExitClicked() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering is skipped when no receiver was stored, because unregistering an
        // unregistered receiver throws.
        if (smsBroadcastReceiver != null) {
            unregisterReceiver(smsBroadcastReceiver)
        }
        isStarted = false
    }

    /**
     * EventBus subscriber that only fills the code field; unlike the SMS receiver it does not
     * confirm the code.
     */
    @Subscribe
    fun onSmsCodeEvent(smsCodeEvent: SmsCodeEvent) {
        codeFragment.setActivationCodeText(smsCodeEvent.code)
    }

    /**
     * Holds the last offline dialog shown, so a later online signal can dismiss it.
     */
    private var noConnectionDialogFragment: NoConnectionDialogFragment? = null
}
