/*
 * Builds and posts the app's two kinds of notification from one shared instance: a person card for
 * call and SMS events, and an ongoing notice while offline data loads. Both use one silent,
 * low-importance channel, created on Android O and later. Both also use a common builder that sets
 * the title and icon, and, when a person code is given, a tap action handled by
 * NotificationIntentService. The person card is posted from Glide callbacks, so it appears with
 * the avatar when the download succeeds and without it when it fails. Each kind has a fixed id, so
 * a new one replaces the previous one of its kind and the cancel methods remove it.
 */
package ir.nordetor.application.logic.notification

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import ir.nordetor.application.BuildConfig
import ir.nordetor.application.R
import ir.nordetor.application.logic.Singleton
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.component.redirectglide.PersonAvatarGlideUrl

private const val PERSON_INFO_ID = 11

/**
 * Must stay equal to the id MyBroadcastReceiver cancels.
 */
private const val OFFLINE_DATA_PROCESS_ID = 12

private const val CHANNEL_ID = "Bisimchi"

class NotificationManager private constructor(val context: Context) {

    companion object: Singleton<NotificationManager, Context>(::NotificationManager)

    private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)

    /**
     * The broadcast targets MyBroadcastReceiver with request code 0; FLAG_CANCEL_CURRENT cancels
     * any earlier PendingIntent of the same identity when this instance is created.
     */
    private val deleteIntent: PendingIntent? = PendingIntent.getBroadcast(context, 0, Intent(context,
        MyBroadcastReceiver::class.java), PendingIntent.FLAG_CANCEL_CURRENT)

    init {
        /**
         * Channels exist only from API 26. IMPORTANCE_LOW together with a null sound keeps these
         * notifications silent.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.app_name),
                android.app.NotificationManager.IMPORTANCE_LOW
            )

            // muting sound of the notification.
            channel.setSound(null, null)

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    fun cancelPersonInfoNotification() {
        notificationManager.cancel(PERSON_INFO_ID)
    }

    fun cancelOfflineDataProcessNotification() {
        notificationManager.cancel(OFFLINE_DATA_PROCESS_ID)
    }

    /**
     * An empty personCode leaves the notification without a tap action, which the offline notice
     * relies on. BuildConfig.NOTIF_ICON picks between two launcher foreground icons for each
     * build.
     */
    private fun createNotificationBuilder(title: String, personCode: String): NotificationCompat.Builder {
        val notificationBuilder = NotificationCompat.Builder(
            context,
            CHANNEL_ID
        )
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS)
        notificationBuilder.setChannelId(CHANNEL_ID)
        if (BuildConfig.NOTIF_ICON)
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_innonet_foreground)
        else
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_hamafza_foreground)
        notificationBuilder.priority = NotificationCompat.PRIORITY_DEFAULT
        if (personCode.isNotEmpty())
            notificationBuilder.setContentIntent(
                NotificationIntentService.openPendingIntent(context, personCode))
        return notificationBuilder
    }

    fun showPersonInfoNotification(personEntity: PersonEntity, type: NotificationCallType) {
        // Nothing is shown while logged out.
        if (!PreferenceManager.getInstance(context).isLogin) return

        // The title is name and family joined by a space. Each part is trimmed and has double
        // spaces collapsed in a single pass, so " A   B " becomes "A  B", because three spaces
        // only shrink to two.
        val notificationBuilder = createNotificationBuilder(
            "${personEntity.name.trim().replace("  ", " ")} " +
                    personEntity.family.trim().replace("  ", " "),
            personEntity.personCode
        )

        // Exhaustive over the enum, so adding a NotificationCallType value forces a caption here.
        val title = when (type) {
            NotificationCallType.INCOMING_CALL -> {
                "دریافت تماس"
            }
            NotificationCallType.OUTGOING_CALL -> {
                "برقراری تماس"
            }
            NotificationCallType.INCOMING_SMS -> {
                "دریافت پیامک"
            }
        }

        // Produces text shaped like "province / city - caption", with both place names cleaned the
        // same way as the title.
        notificationBuilder.setContentText("${
            personEntity.province.trim().replace("  ", " ")} / ${
            personEntity.city.trim().replace("  ", " ")
        } - ${title}")

        // The avatar is fetched asynchronously with the user's access token as the Authorization
        // header. submit() returns at once, and the card is posted from whichever listener
        // callback Glide invokes.
        Glide.with(context)
            .asBitmap()
            .load(PersonAvatarGlideUrl("https://api.contacts.example/v1/Persons/${personEntity.personCode}/Pic",
            object : Headers {
                override fun getHeaders(): MutableMap<String, String> {
                    return mutableMapOf<String, String>().apply {
                        this["Content-Type"] = "application/json"
                        this["Authorization"] = PreferenceManager.getInstance(context).accessToken ?: ""
                    }
                }
            }))
            .listener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap?>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // On a failed download the card is still posted, only without a large icon.
                    // Returning false keeps Glide's own failure handling.
                    notificationManager.notify(PERSON_INFO_ID, notificationBuilder.build())
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false lets Glide also deliver the bitmap to the submit() target.
                    notificationBuilder.setLargeIcon(resource)
                    notificationManager.notify(PERSON_INFO_ID, notificationBuilder.build())
                    return false
                }
            }).submit()
        notificationBuilder.setOngoing(false)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.mActions.clear()
    }

    /**
     * Uses an empty person code, so tapping the notice opens nothing, and setOngoing(true) stops
     * the user from swiping it away.
     */
    fun showOfflineDataProcessNotification() {
        val notificationBuilder = createNotificationBuilder(
            context.getString(R.string.loading_offline_data),
            ""
        )

        notificationBuilder.setContentText(context.getString(R.string.please_wait_until_completing))
        notificationBuilder.setOngoing(true)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.mActions.clear()

        // Posting again with the same id replaces a notice already on screen instead of adding a
        // second one.
        notificationManager.notify(OFFLINE_DATA_PROCESS_ID, notificationBuilder.build())
        notificationBuilder.setDeleteIntent(deleteIntent)
    }

}
