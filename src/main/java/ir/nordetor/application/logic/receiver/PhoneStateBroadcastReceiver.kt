/*
 * Reacts to phone-state, outgoing-call and received-SMS broadcasts by looking up the other party's
 * number in a local person table. Depending on login and display preferences, it then shows a
 * floating overlay, a notification, or both, with that person's details. onReceive pulls out and
 * normalizes the number, then routes it to onIncomingCall, onOutgoingCall or onIncomingSms. Each
 * of these checks preferences on the calling thread, then starts an IO coroutine that requires the
 * offline data state to be COMPLETED, loads the person by the SHA-256 of the number, and switches
 * to Main to display. A companion-held FloatViewManager is created on the first show and dismissed
 * and dropped when the call state turns idle.
 */
package ir.nordetor.application.logic.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.provider.Telephony
import android.telephony.PhoneStateListener
import android.telephony.SmsMessage
import android.telephony.TelephonyManager
import ir.nordetor.application.logic.notification.NotificationCallType
import ir.nordetor.application.logic.notification.NotificationManager
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.OfflineDataStateRepository
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.model.pref.OfflineDataStateEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.Hash
import ir.nordetor.application.tools.PhoneUtils
import ir.nordetor.application.view.FloatViewManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneStateBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            // A null context makes the whole method do nothing, but a null intent throws.
            if (intent == null) throw NullPointerException()
            val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
            // When the number extra is absent, number is null and the ringing branch below does
            // nothing.
            val number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)

            // These state checks run before, and apart from, the action switch. SMS and
            // outgoing-call intents normally carry no state extra, so neither branch fires for
            // them.
            if (TelephonyManager.EXTRA_STATE_RINGING == state) {
                number?.run {
                    onIncomingCall(context, PhoneUtils.normalize(this))
                }
            }

            // Idle means the call ended or never connected, so any overlay shown for it is taken
            // down here.
            if (TelephonyManager.EXTRA_STATE_IDLE == state) {
                hideFloatViewAndNotification(context)
            }

            when (intent.action) {

                // The listener is registered once per process; a later phone-state broadcast sees
                // the companion field set and skips this. Its callback only delegates to super.
                TelephonyManager.ACTION_PHONE_STATE_CHANGED -> if (registeredPhoneStateListener == null) {
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val phoneStateListener = object: PhoneStateListener() {
                        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                            super.onCallStateChanged(state, incomingNumber)
                        }
                    }
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                    registeredPhoneStateListener = phoneStateListener
                }

                Telephony.Sms.Intents.SMS_RECEIVED_ACTION -> {
                    val bundle = intent.extras
                    if (bundle != null) {
                        // A bundle with no "pdus" entry makes this cast throw rather than skip the
                        // message.
                        val objs = bundle.get("pdus") as Array<*>

                        // Each pdu is handled as a separate message
                        for (obj in objs) {
                            // From M on, the bundle's "format" value tells createFromPdu which PDU
                            // encoding to parse; older releases use the single-argument form.
                            val message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val format = bundle.getString("format")
                                SmsMessage.createFromPdu(obj as ByteArray, format)
                            } else {
                                @Suppress("DEPRECATION")
                                SmsMessage.createFromPdu(obj as ByteArray)
                            }
                            // A PDU with no originating address is skipped.
                            val senderPhoneNumber = message.originatingAddress
                            senderPhoneNumber?.run {
                                onIncomingSms(context, PhoneUtils.normalize(this))
                            }
                        }
                    }
                }

                Intent.ACTION_NEW_OUTGOING_CALL -> {
                    val phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
                    phoneNumber?.run {
                        onOutgoingCall(context, PhoneUtils.normalize(this))
                    }
                }

            }
            // The when is a statement here, not the let block's value.
            Unit
        }
    }

    /**
     * The overlay and the notification run in two independent coroutines, each repeating the state
     * check and lookup. Either, both or neither may show, depending only on their own preferences.
     */
    private fun onIncomingCall(context: Context, phone: String) {
        val prefManager = PreferenceManager.getInstance(context)
        if (!prefManager.isLogin)
            return

        // The overlay needs both the general floating-view switch and the incoming-call switch.
        if (prefManager.isShowingFloatingViewCallInfo && prefManager.isFloatingViewForIncomingCall) {

            // A fresh scope is built per call and tied to no lifecycle. exceptionHandler receives
            // any failure thrown inside it, including database or contact-query errors.
            CoroutineScope(Dispatchers.IO + exceptionHandler).launch {

                val offlineDataStateRepo = OfflineDataStateRepository.getInstance(context)
                val state = offlineDataStateRepo.getState()
                // Any state other than COMPLETED, such as a sync still in progress, ends the
                // lookup without showing anything.
                if (state != OfflineDataStateEnum.COMPLETED)
                    return@launch

                val personDao = AppDatabase.getInstance(context).personDao()
                // Rows are looked up by the hash of the normalized number, so no match ends the
                // coroutine silently.
                val person = personDao.load(Hash.sha256(phone)) ?: return@launch

                // With this preference set, the overlay appears only for numbers that are not
                // already in the device contacts.
                if (prefManager.isFloatingViewNotForOnPhoneContacts) {
                    val isContactExists = ContactUtils.isContactExists(context, phone)
                    if (!isContactExists) {
                        // Views must be touched on the main thread, so only the display step
                        // leaves the IO dispatcher.
                        withContext(Dispatchers.Main) {
                            showFloatView(context, person)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showFloatView(context, person)
                    }
                }

            }

        }

        if (prefManager.isShowingNotificationCallInfo) {

            CoroutineScope(Dispatchers.IO + exceptionHandler).launch {

                val offlineDataStateRepo = OfflineDataStateRepository.getInstance(context)
                val state = offlineDataStateRepo.getState()
                if (state != OfflineDataStateEnum.COMPLETED)
                    return@launch

                val personDao = AppDatabase.getInstance(context).personDao()
                val person = personDao.load(Hash.sha256(phone)) ?: return@launch

                withContext(Dispatchers.Main) {
                    NotificationManager.getInstance(context)
                        .showPersonInfoNotification(person, NotificationCallType.INCOMING_CALL)
                }

            }

        }
    }

    /**
     * The notification is reached only inside the overlay coroutine, so for outgoing calls it also
     * requires both floating-view preferences to pass.
     */
    private fun onOutgoingCall(context: Context, phone: String) {
        val prefManager = PreferenceManager.getInstance(context)
        if (!prefManager.isLogin)
            return

        if (prefManager.isShowingFloatingViewCallInfo && prefManager.isFloatingViewForOutgoingCall) {

            CoroutineScope(Dispatchers.IO + exceptionHandler).launch {

                val offlineDataStateRepo = OfflineDataStateRepository.getInstance(context)
                val state = offlineDataStateRepo.getState()
                if (state != OfflineDataStateEnum.COMPLETED)
                    return@launch

                val personDao = AppDatabase.getInstance(context).personDao()
                val person = personDao.load(Hash.sha256(phone)) ?: return@launch

                // A person with an empty personCode gets showFloatView here, and the branch below
                // can call it again for the same person through the same shared manager.
                if (person.personCode.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        showFloatView(context, person)
                    }
                }

                if (prefManager.isFloatingViewNotForOnPhoneContacts) {
                    val isContactExists = ContactUtils.isContactExists(context, phone)
                    if (!isContactExists) {
                        withContext(Dispatchers.Main) {
                            showFloatView(context, person)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showFloatView(context, person)
                    }
                }

                // Unlike the incoming-call path, this notification shares the overlay's coroutine
                // and lookup.
                if (prefManager.isShowingNotificationCallInfo) {
                    withContext(Dispatchers.Main) {
                        NotificationManager.getInstance(context)
                            .showPersonInfoNotification(person, NotificationCallType.OUTGOING_CALL)
                    }
                }

            }

        }
    }

    /**
     * Called once per PDU, so a message split across several PDUs repeats the lookup and display
     * for each part.
     */
    private fun onIncomingSms(context: Context, phone: String) {
        val prefManager = PreferenceManager.getInstance(context)
        if (!prefManager.isLogin)
            return

        // Uses the incoming-message switch in place of the call switches, with the same contacts
        // filter and notification rule as outgoing calls.
        if (prefManager.isShowingFloatingViewCallInfo && prefManager.isFloatingViewForIncomingMessage) {

            CoroutineScope(Dispatchers.IO + exceptionHandler).launch {

                val offlineDataStateRepo = OfflineDataStateRepository.getInstance(context)
                val state = offlineDataStateRepo.getState()
                if (state != OfflineDataStateEnum.COMPLETED)
                    return@launch

                val personDao = AppDatabase.getInstance(context).personDao()
                val person = personDao.load(Hash.sha256(phone)) ?: return@launch

                if (prefManager.isFloatingViewNotForOnPhoneContacts) {
                    val isContactExists = ContactUtils.isContactExists(context, phone)
                    if (!isContactExists) {
                        withContext(Dispatchers.Main) {
                            showFloatView(context, person)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        showFloatView(context, person)
                    }
                }

                if (prefManager.isShowingNotificationCallInfo) {
                    withContext(Dispatchers.Main) {
                        NotificationManager.getInstance(context)
                            .showPersonInfoNotification(person, NotificationCallType.INCOMING_SMS)
                    }
                }

            }

        }
    }

    companion object {
        /**
         * Kept on the companion so the idle broadcast can dismiss an overlay shown while handling
         * an earlier ringing broadcast.
         */
        private var floatViewManager: FloatViewManager? = null

        /** The one call state listener registered for this process. */
        private var registeredPhoneStateListener: PhoneStateListener? = null
    }

    /**
     * Creates the manager on first use with that call's context; later calls reuse it and ignore
     * their own context until hideFloatViewAndNotification clears it.
     */
    private fun floatViewManager(context: Context): FloatViewManager {
        if (floatViewManager == null)
            floatViewManager = FloatViewManager(context)

        return floatViewManager ?: throw NullPointerException()
    }

    private fun showFloatView(context: Context, personEntity: PersonEntity) {
        // Without overlay permission the overlay is skipped silently, and the notification path is
        // unaffected.
        if (!checkDrawOverlayPermission(context))
            return

        floatViewManager(context).showFloatView(personEntity)
    }

    private fun checkDrawOverlayPermission(context: Context): Boolean {
        /** check if we already  have permission to draw over other apps  */
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M on, drawing over other apps is a runtime setting the user can revoke; below M
            // this returns true.
            Settings.canDrawOverlays(context)
        }else {
            true
        }
    }

    /**
     * Clearing the field after dismissing means the next show builds a new manager. When no
     * overlay was ever created, nothing happens.
     */
    private fun hideFloatViewAndNotification(context: Context) {
        floatViewManager?.let {
            floatViewManager?.dismissFloatView()
            floatViewManager = null
        }
    }

}
