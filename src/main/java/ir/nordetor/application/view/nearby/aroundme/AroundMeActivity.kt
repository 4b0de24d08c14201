/*
 * Opens a screen listing people near a location for a given query and filter selections, passing
 * all three as intent extras. On creation it reads the extras back, finds the fragment declared in
 * its layout and passes the values to that fragment's view model setup. The filter map and
 * location travel as a Serializable and a Parcelable extra.
 */
package ir.nordetor.application.view.nearby.aroundme

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.android.synthetic.main.activity_around_me.*
import org.jetbrains.anko.intentFor

class AroundMeActivity : BaseActivity(R.layout.activity_around_me,true) {

    companion object {
        fun start(
            context: Context,
            query: String,
            filter: Map<FilterItem, ItemListDataHolder>,
            location : LatLng
        ) {
            val intent = context.intentFor<AroundMeActivity>(
                "query" to query,
                "filter" to filter,
                "location" to location
            )
            // With FLAG_ACTIVITY_NEW_TASK, start can be called with a context that is not an
            // activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var fragment : AroundMeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        toolbarTitleTextView.text = getString(R.string.title_activity_around_me)

        // A missing query falls back to an empty string, while a missing location is left null for
        // the view model.
        val query: String = intent?.extras?.getString("query")?: ""
        val filter: Map<FilterItem, ItemListDataHolder> =
            intent?.extras?.getSerializable("filter") as Map<FilterItem, ItemListDataHolder>
        val location: LatLng? =
            intent?.extras?.getParcelable("location")

        // The fragment is found by its id in the layout, so this lookup only works once the
        // activity's layout is in place.
        fragment =supportFragmentManager
            .findFragmentById(R.id.fragment_around_me) as AroundMeFragment

        // The query, filter and location read above are passed on unchanged.
        fragment.initViewModel(query, filter, location)
    }

}
