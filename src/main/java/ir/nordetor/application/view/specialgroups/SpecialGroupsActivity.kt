/*
 * Screen that installs the layout's toolbar as the action bar, sets the title text, and keeps the
 * fragment declared in its layout. Callers open it through start.
 */
package ir.nordetor.application.view.specialgroups

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

class SpecialGroupsActivity : BaseActivity(R.layout.activity_special_groups, true) {

    private lateinit var fragment: SpecialGroupsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = getString(R.string.title_activity_special_groups)

        // The unsafe cast throws if the layout has no fragment with this id or holds a different
        // type.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_special_groups) as SpecialGroupsFragment
    }


    companion object {
        fun start(context: Context) {
            // newTask adds FLAG_ACTIVITY_NEW_TASK, so start also works from a context that is not
            // an activity.
            context.startActivity(context.intentFor<SpecialGroupsActivity>().newTask())
        }
    }
}
