/*
 * Shows a list of people matching a search query, filter and location, and lets the user pick some
 * of them to send a message to. start packs the three values into intent extras, and onCreate
 * reads them back and hands them to the fragment's view model. The activity registers itself as
 * the fragment's callback, so the badge tracks the selection count and cancelling the selection
 * closes the screen. Tapping the select icon opens messaging for the selected entries and then
 * asks the fragment to cancel the selection.
 */
package ir.nordetor.application.view.nearby.sendmessage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.R
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.nearby.sendmessage.callback.ISendMessageFragmentCallback
import org.jetbrains.anko.internals.AnkoInternals

class SendMessageActivity :
    BaseActivity(
        resInt = R.layout.activity_send_message,
        declareToolbar = true
    ), ISendMessageFragmentCallback {


    companion object {
        fun start(
            context: Context,
            query: String, filter: Map<FilterItem, ItemListDataHolder>,
            location: LatLng
        ) {
            // The extra keys "query", "filter" and "location" must match the ones onCreate reads
            // back. The NEW_TASK flag lets this be called with a non-activity context, which
            // Android otherwise refuses.
            val i = AnkoInternals.createIntent(
                context,
                SendMessageActivity::class.java,
                arrayOf("query" to query, "filter" to filter, "location" to location)
            )
                .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            context.startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
            getString(R.string.title_activity_send_message)

        // A missing query becomes an empty string, and location stays nullable and is passed on as
        // is.
        val query = intent?.extras?.getString("query") ?: ""
        @Suppress("UNCHECKED_CAST")
        val filter =
            intent?.extras?.getSerializable("filter") as Map<FilterItem, ItemListDataHolder>
        val location =
            intent?.extras?.getParcelable<LatLng?>("location")

        // The fragment is looked up by its layout id, and the cast requires that id to hold a
        // SendMessageFragment.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_send_message)
                as SendMessageFragment
        fragment.registerCallback(this)
        fragment.initViewModel(query, filter, location)

        findViewById<AppCompatImageView>(R.id.selectImageView).setOnClickListener {
            // Values and keys are each joined with semicolons, so two selected entries give
            // strings such as "a;b".
            ContactUtils.message(
                this,
                fragment.selectedPeople().values.joinToString(";"),
                fragment.selectedPeople().keys.joinToString(";")
            )
            fragment.cancelSelection()
        }
    }

    /**
     * Assigned in onCreate, before any click or callback can reach it.
     */
    private lateinit var fragment: SendMessageFragment

    /**
     * The badge shows the raw count, so a count of 0 is shown as "0".
     */
    override fun onCheckCountChanged(count: Int) {
        findViewById<AppCompatTextView>(R.id.selectedCountBadgeTextView).text = count.toString()
    }

    /**
     * Cancelling the selection ends the whole screen rather than just clearing it.
     */
    override fun onCancelSelection() {
        finish()
    }
}
