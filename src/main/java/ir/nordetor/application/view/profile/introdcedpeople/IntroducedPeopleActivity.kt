/*
 * Hosts the introduced-people screen: a base activity with a toolbar whose title is set in
 * onCreate, plus a fragment taken from the layout by id. The companion start method lets any
 * Context open the screen.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity
import org.jetbrains.anko.intentFor

class IntroducedPeopleActivity : BaseActivity(R.layout.activity_introduced_people, true) {

    private lateinit var fragment: IntroducedPeopleFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
            getString(R.string.title_activity_introduced_people)

        // The fragment is declared in the layout rather than added in a transaction, so the cast
        // throws if that id does not hold an IntroducedPeopleFragment.
        fragment =
            supportFragmentManager
                .findFragmentById(R.id.fragment_introduced_people) as IntroducedPeopleFragment
    }

    companion object {
        fun start(context: Context) {
            val intent = context.intentFor<IntroducedPeopleActivity>()
            // FLAG_ACTIVITY_NEW_TASK lets the launch succeed from a non-activity context, such as
            // an application context, which cannot otherwise start activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
