/*
 * Shows the activities screen. The layout supplies the list fragment, and this activity only sets
 * up the toolbar with its title and looks that fragment up. Other screens open it through the
 * companion start helper.
 */
package ir.nordetor.application.view.profile.myactivities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

class MyActivitiesActivity : BaseActivity(R.layout.activity_my_activities, true) {

    private lateinit var fragment: MyActivitiesFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = getString(R.string.title_activity_my_activities)
        // The fragment is declared in the layout, so it exists after super.onCreate; the cast
        // throws if that id is missing or holds another fragment type.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_my_activities) as MyActivitiesFragment
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyActivitiesActivity::class.java)
            // NEW_TASK lets callers pass a non-Activity context, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
