/*
 * Hosts a person profile fragment built from intent extras. The companion start method packs these
 * extras and launches the activity, and onCreate reads the same keys back and adds the fragment to
 * the container.
 */
package ir.nordetor.application.view.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

import org.jetbrains.anko.internals.AnkoInternals

class ProfileActivity : BaseActivity(R.layout.activity_profile, declareToolbar = true) {

    private lateinit var fragment: PersonProfileFragment

    companion object {
        fun start(
            context: Context,
            personCode: String,
            isFavorite: String,
            isFromNotification: Boolean = false,
            showMobileNumber: Boolean = false
        ) {
            val intent = AnkoInternals.createIntent(
                context,
                ProfileActivity::class.java,
                arrayOf(
                    "personCode" to personCode,
                    "isFavorite" to isFavorite,
                    "isFromNotification" to isFromNotification,
                    "showMobileNumber" to showMobileNumber
                )
            ).apply {
                // NEW_TASK lets start be called with a non-activity context, such as an
                // application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // toString turns a missing extra into the text "null" rather than a null value.
        val personCode = intent.getStringExtra("personCode").toString()
        val isFavorite = intent.getStringExtra("isFavorite").toString()
        // Missing boolean extras default to false, the same as start's defaults.
        val showMobileNumber = intent.getBooleanExtra("showMobileNumber", false)
        val notification = intent.getBooleanExtra("isFromNotification", false)
        // The argument order differs from start's: the notification flag comes before
        // showMobileNumber.
        fragment = PersonProfileFragment.newInstance(personCode, isFavorite, notification,showMobileNumber)
        val transaction = supportFragmentManager.beginTransaction()
        // A restored profile is replaced by the new one, so the screen never holds two copies.
        supportFragmentManager.findFragmentById(R.id.containerFrameLayout)?.let { transaction.remove(it) }
        transaction.add(R.id.containerFrameLayout, fragment).commit()
    }
}
